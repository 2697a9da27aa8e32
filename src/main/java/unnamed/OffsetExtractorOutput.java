/*
 * Passes extractor output straight to a delegate, except that the forwarded seek map adds offsetUs
 * to the byte position of both seek points and keeps their times. For example, a point at
 * 2,000,000 us and position 500 with offsetUs 100 becomes position 600.
 */
package unnamed;

public final class OffsetExtractorOutput implements ExtractorOutput {
    public final long offsetUs;

    public final ExtractorOutput delegate;

    public OffsetExtractorOutput(long offsetUs, ExtractorOutput delegate) {
        this.offsetUs = offsetUs;
        this.delegate = delegate;
    }

    public static long getOffsetUs(OffsetExtractorOutput output) {
        return output.offsetUs;
    }

    @Override
    public final TrackOutput track(int id, int type) {
        return delegate.track(id, type);
    }

    @Override
    public final void endTracks() {
        delegate.endTracks();
    }

    @Override
    public final void setSeekMap(SeekMap seekMap) {
        OffsetExtractorOutput outer = this;
        delegate.setSeekMap(new ForwardingSeekMap(seekMap) {
            @Override
            public final SeekMap.SeekPoints getSeekPoints(long timeUs) {
                // The wrapped map answers first; only the positions are shifted afterwards.
                SeekMap.SeekPoints seekpoints = seekMap.getSeekPoints(timeUs);
                return new SeekMap.SeekPoints(new SeekPoint(seekpoints.first.timeUs, seekpoints.first.position + outer.offsetUs), new SeekPoint(seekpoints.second.timeUs, seekpoints.second.position + outer.offsetUs));
            }
        });
    }
}
