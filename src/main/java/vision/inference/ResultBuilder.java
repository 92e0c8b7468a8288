/*
 * Collects a Result's five parts through setters, and build passes the builder itself to the
 * Result constructor, so any part never set is still null on the builder passed in.
 */
package vision.inference;

public final class ResultBuilder {
    DetectorConfig detectorConfig;
    ResultMetadata metadata;
    ResultOptions options;
    ImmutableList<LabelResult> labelResults;
    ImmutableList<RawResult> rawResults;

    public final void setRawResults(ImmutableList immutableList) {
        this.rawResults = immutableList;
    }

    public final void setLabelResults(ImmutableList immutableList) {
        this.labelResults = immutableList;
    }

    public final void setMetadata(ResultMetadata resultMetadata) {
        this.metadata = resultMetadata;
    }

    public final void setOptions(ResultOptions resultOptions) {
        this.options = resultOptions;
    }

    public final void setDetectorConfig(DetectorConfig detectorConfig) {
        this.detectorConfig = detectorConfig;
    }

    /**
     * Each call makes a new Result from the builder's current state.
     */
    public final Result build() {
        return new Result(this);
    }
}
