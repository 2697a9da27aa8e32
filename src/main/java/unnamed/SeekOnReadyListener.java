/*
 * Waits for a status update in which the session's media status reports state 2 or 3. It then
 * seeks to the stored percentage through WebAppInterfaceCast.SeekTo and removes itself with
 * I(this), so one matching update ends it. loadOnUiThread registers it only when seekPercent is
 * positive.
 */
package unnamed;

/**
 * Seeks to the requested percentage once the media status reports player state 2 or 3,
 * then unregisters itself.
 */
public final class SeekOnReadyListener extends io2.a {
    public final zo session;
    public final WebAppInterfaceCast webAppInterface;
    public final int percent;

    public SeekOnReadyListener(zo session, WebAppInterfaceCast webAppInterface, int percent) {
        this.session = session;
        this.webAppInterface = webAppInterface;
        this.percent = percent;
    }

    @Override
    public void d() {
        Integer num;
        cy1 currentMediaStatus;
        super.d();
        io2 mediaClient = this.session.q();
        if (mediaClient != null && (currentMediaStatus = mediaClient.f()) != null) {
            num = Integer.valueOf(currentMediaStatus.z());
        } else {
            num = null;
        }
        // A missing client or status leaves num null, so the listener stays registered and waits
        // for a later update.
        if ((num != null && num.intValue() == 2) || (num != null && num.intValue() == 3)) {
            this.webAppInterface.SeekTo(this.percent);
            io2 mediaClient2 = this.session.q();
            mediaClient2.getClass();
            mediaClient2.I(this);
        }
    }
}
