/* Stand-in for AndroidX Biometric's BiometricManager; it hands on to the framework's. */
package platform;

import auth.ContextBinding;

public final class BiometricManager {
    public final ContextBinding binding;

    public BiometricManager(ContextBinding binding) {
        this.binding = binding;
    }

    /**
     * Fixed to BIOMETRIC_STRONG, where AndroidX's canAuthenticate takes the authenticators.
     */
    public int checkAvailability() {
        android.hardware.biometrics.BiometricManager manager =
                binding.context.getSystemService(android.hardware.biometrics.BiometricManager.class);
        return manager == null ? android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                : manager.canAuthenticate(android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG);
    }
}
