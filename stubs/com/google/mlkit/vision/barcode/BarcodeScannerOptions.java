// Stand-in for ML Kit's barcode API (not served): only what the app calls.
package com.google.mlkit.vision.barcode;

public final class BarcodeScannerOptions {
    final boolean allPotentialBarcodes;

    private BarcodeScannerOptions(boolean allPotentialBarcodes) {
        this.allPotentialBarcodes = allPotentialBarcodes;
    }

    public static final class Builder {
        private boolean allPotentialBarcodes;

        /** Also reports codes that decode only with extra effort. */
        public Builder enableAllPotentialBarcodes() {
            // Only asks for harder decoding; ML Kit also returns undecodable barcodes.
            allPotentialBarcodes = true;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(allPotentialBarcodes);
        }
    }
}
