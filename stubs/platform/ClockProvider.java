/* Stand-in for AndroidX Biometric's BiometricManager; it hands on to the framework's. */
package platform;

import android.hardware.biometrics.BiometricManager;

import auth.ContextBinding;

public final class ClockProvider {
    public final ContextBinding binding;

    public ClockProvider(ContextBinding binding) {
        this.binding = binding;
    }

    public int checkAvailability() {
        BiometricManager manager = binding.context.getSystemService(BiometricManager.class);
        return manager == null ? BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                : manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
    }
}
