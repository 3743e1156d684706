/*
 * Shows a full-screen camera preview for scanning codes, built in code with no layout file. Over
 * the preview sit a square frame, a hint bar at the top, and torch and cancel buttons at the
 * bottom. The constructor builds the barcode scanner from the shared component registry and
 * registers the camera-permission launcher. onCreate builds the views and then either starts the
 * camera or asks for permission, leaving the result to PermissionCallback. startCamera chains a
 * ProviderCallback onto the shared camera provider future, and onDestroy closes the scanner and
 * shuts down the camera executor created in onCreate.
 */
package site.rennovex.sms.ui;

import tasks.ConnectivityTask;
import common.FunctionHolder;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import results.ActivityResultLauncher;

import contracts.ResultContract;

import base.ComponentActivity;

import barcode.CodeScanner;
import barcode.ModuleInfo;
import barcode.ScannerEngine;
import barcode.ScannerRegistrar;

import components.ComponentRegistry;

import options.ScanOptions;

import app.web.OfflineClickListener;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.support.ContextPermissions;
import support.ExecutorSource;
import support.FutureBuilder;
import support.LibraryLogger;
import support.LibraryLoggers;

import camera.CameraProviderHolder;
import camera.CameraSession;
import camera.ProviderCallback;

import preview.CameraPreviewView;
import preview.PreviewScaleType;

import futures.ListenableFuture;

import appcontext.AppContextSource;

import resolver.InitResolver;

import adapters.FunctionAdapter;

import platform.InlineExecutor;

import chain.ChainedFuture;
import chain.FutureChains;

import checks.Lateinit;

import scanner.PermissionCallback;
import scanner.TorchToggleListener;

public final class QrScannerActivity extends ComponentActivity {

    public final CodeScanner barcodeScanner;

    /**
     * Not assigned in this class, so it stays null until other code sets it.
     */
    public CameraSession cameraSession;

    /**
     * Created in onCreate as a single-thread executor. onDestroy requires it to be set and throws
     * otherwise.
     */
    public ExecutorService cameraExecutor;

    public CameraPreviewView previewView;

    public Button torchButton;

    /**
     * Starts false. The torch listener receives this activity and the button to keep them in step.
     */
    public boolean torchEnabled;

    /**
     * Starts false. It is atomic so threads can change the scanning state without a lock.
     */
    public final AtomicBoolean scanning;

    public static final int INITIAL_STATE = 0;

    public final ActivityResultLauncher cameraPermissionLauncher;

    /**
     * The scanning engine comes from the registrar's cache, keyed by CodeScanner.DEFAULT_OPTIONS.
     * The logger name depends on whether ModuleInfo reports a bundled module.
     */
    public QrScannerActivity() {
        ScannerRegistrar registrar = (ScannerRegistrar) ComponentRegistry.getInstance().get(ScannerRegistrar.class);
        registrar.getClass();
        ScanOptions description = CodeScanner.DEFAULT_OPTIONS;
        ScannerEngine engine = (ScannerEngine) registrar.engineCache.get(description);
        Executor executor = (Executor) registrar.executorSelector.provider.get();
        LibraryLogger logger = LibraryLoggers.forLibrary(ModuleInfo.isBundled() ? "barcode-scanning" : "play-services-mlkit-barcode-scanning");
        this.barcodeScanner = new CodeScanner(engine, executor, logger);
        this.scanning = new AtomicBoolean(false);
        // The permission launcher is registered once here, and its result is handled by
        // PermissionCallback.
        this.cameraPermissionLauncher = registerLauncher(new PermissionCallback(this), new ResultContract(1));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.cameraExecutor = Executors.newSingleThreadExecutor();
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(-16777216);
        CameraPreviewView preview = new CameraPreviewView(this);
        preview.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        preview.setScaleType(PreviewScaleType.FILL_CENTER);
        this.previewView = preview;
        frameLayout.addView(preview);
        // 240 is converted to pixels with the display metrics, so the square frame keeps the same
        // visual size across screen densities.
        int sizePx = (int) TypedValue.applyDimension(1, 240.0f, getResources().getDisplayMetrics());
        View viewFinder = new View(this);
        viewFinder.setLayoutParams(new FrameLayout.LayoutParams(sizePx, sizePx, 17));
        GradientDrawable border = new GradientDrawable();
        border.setColor(0);
        border.setStroke(6, Color.parseColor("#38BDF8"));
        border.setCornerRadius(36.0f);
        viewFinder.setBackground(border);
        frameLayout.addView(viewFinder);
        TextView hintText = new TextView(this);
        hintText.setText("Align Student ID QR / Barcode inside the frame");
        hintText.setTextColor(-1);
        hintText.setTextSize(14.0f);
        hintText.setGravity(17);
        hintText.setBackgroundColor(Color.parseColor("#880F172A"));
        hintText.setPadding(32, 48, 32, 32);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(-1, -2, 48);
        hintText.setLayoutParams(hintParams);
        frameLayout.addView(hintText);
        LinearLayout bottomRow = new LinearLayout(this);
        bottomRow.setOrientation(0);
        bottomRow.setGravity(17);
        bottomRow.setPadding(32, 24, 32, 64);
        bottomRow.setBackgroundColor(Color.parseColor("#880F172A"));
        FrameLayout.LayoutParams bottomRowParams = new FrameLayout.LayoutParams(-1, -2, 80);
        bottomRow.setLayoutParams(bottomRowParams);
        Button btnTorch = new Button(this);
        btnTorch.setText("Flashlight: Off");
        btnTorch.setTextColor(-1);
        btnTorch.setBackgroundColor(Color.parseColor("#334155"));
        btnTorch.setOnClickListener(new TorchToggleListener(this, btnTorch));
        torchButton = btnTorch;
        Button btnCancel = new Button(this);
        btnCancel.setText("Cancel");
        btnCancel.setTextColor(-1);
        btnCancel.setBackgroundColor(Color.parseColor("#DC2626"));
        btnCancel.setOnClickListener(new OfflineClickListener(this, 2));
        // Each button gets width 0 and weight 1, so the two split the row equally, with 12 px
        // margins on each side.
        LinearLayout.LayoutParams btnLpTorch = new LinearLayout.LayoutParams(0, -2, 1.0f);
        btnLpTorch.setMargins(12, 0, 12, 0);
        Button btnTorch2 = torchButton;
        // torchButton was just assigned, so this uninitialized check cannot fail here.
        if (btnTorch2 == null) {
            Lateinit.throwUninitialized("torchBtn");
            throw null;
        }
        bottomRow.addView(btnTorch2, btnLpTorch);
        LinearLayout.LayoutParams btnLpCancel = new LinearLayout.LayoutParams(0, -2, 1.0f);
        btnLpCancel.setMargins(12, 0, 12, 0);
        bottomRow.addView(btnCancel, btnLpCancel);
        frameLayout.addView(bottomRow);
        setContentView(frameLayout);
        // With the permission already granted, the camera starts at once. Otherwise it starts only
        // if the permission callback starts it later.
        if (ContextPermissions.checkPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            cameraPermissionLauncher.launch("android.permission.CAMERA");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The scanner is closed first. shutdown lets queued camera work finish but accepts no new
        // tasks.
        barcodeScanner.close();
        ExecutorService executorService = cameraExecutor;
        if (executorService != null) {
            executorService.shutdown();
        } else {
            Lateinit.throwUninitialized("cameraExecutor");
            throw null;
        }
    }

    public final void startCamera() {
        // Obtain the shared camera provider once, then bind the camera when it is ready.
        CameraProviderHolder holder = CameraProviderHolder.INSTANCE;
        ListenableFuture providerFuture;
        // The lock ensures that calls made at the same moment create only one provider future.
        // Later calls, even from a new activity, reuse the one cached in the holder.
        synchronized (holder.lock) {
            providerFuture = holder.providerFuture;
            if (providerFuture == null) {
                AppContextSource contextSource = new AppContextSource(this);
                providerFuture = FutureBuilder.build(new InitResolver(1, holder, contextSource));
                holder.providerFuture = providerFuture;
            }
        }
        ProviderCallback callback = new ProviderCallback(0, this);
        FunctionAdapter adapter = new FunctionAdapter(5, callback);
        InlineExecutor inlineExecutor = ExecutorSource.direct();
        // The transform runs on a direct executor, and the final listener is posted to the
        // main-thread executor, so the code that reads the result runs on the UI thread.
        ChainedFuture chained = FutureChains.transform(providerFuture, new FunctionHolder(4, adapter), inlineExecutor);
        chained.addListener(new ConnectivityTask(11, chained, this), ContextPermissions.mainExecutor(this));
    }
}
