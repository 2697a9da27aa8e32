/*
 * Reacts to each media status update of a cast session for WebAppInterfaceCast, and uses that
 * object's playerState field as the memory of the previous update. When captions were requested
 * and the state moves from 5 to 4, it turns on text track 1, the track Load creates for the
 * captions URL, and applies a caption style built from the context. When the state has changed,
 * the value read through r() decides whether END or ERROR is pushed to the page. Any throw during
 * an update is caught and logged, never rethrown.
 */
package unnamed;

import android.graphics.Color;

/**
 * Handles media status updates: with captions set, enables text track 1 and the caption
 * style, reports END and ERROR to the page and remembers the last player state.
 */
public final class StatusUpdateListener extends io2.a {
    public final String subtitleUrl;
    public final WebAppInterfaceCast webAppInterface;
    public final zo session;
    /**
     * Caption size word from the page. The full Load passes an empty string when the page gives
     * none.
     */
    public final String textSize;

    public StatusUpdateListener(String subtitleUrl, WebAppInterfaceCast webAppInterface, zo session, String textSize) {
        this.subtitleUrl = subtitleUrl;
        this.webAppInterface = webAppInterface;
        this.session = session;
        this.textSize = textSize;
    }

    @Override
    public void g() {
        Object outcome;
        String captionsUrl = this.subtitleUrl;
        WebAppInterfaceCast owner = this.webAppInterface;
        zo mCastSession = this.session;
        String captionsSize = this.textSize;
        try {
            super.g();
            // Captions are set up only on the step from a recorded 5 to a current 4, so later
            // updates that stay in 4 do not apply them again. An empty captions URL skips the
            // whole block. getClass() below throws on a null client or status, and the outer catch
            // logs it.
            if (captionsUrl.length() > 0 && 5 == owner.playerState) {
                io2 mediaClient = mCastSession.q();
                mediaClient.getClass();
                cy1 currentMediaStatus = mediaClient.f();
                currentMediaStatus.getClass();
                if (currentMediaStatus.z() == 4) {
                    io2 castMediaClient = mCastSession.q();
                    castMediaClient.getClass();
                    // Id 1 matches the single caption MediaTrack that Load adds, so this activates
                    // exactly that track; the outcome is only logged.
                    castMediaClient.D(new long[]{1}).b(new tq2() {
                        @Override
                        public void a(sq2 callbackResult) {
                            StatusUpdateListener.logActiveTracksResult((io2.b) callbackResult);
                        }
                    });
                    yb3 style = yb3.o(owner.context);
                    style.K(Color.parseColor("#FFEEEE00"));
                    style.C(Color.parseColor("#00FFFFFF"));
                    style.G("'Source Sans Pro', arial");
                    style.J(1);
                    String size = captionsSize;
                    // Each branch checks the exact word with equals: "medium" gives scale 1.1,
                    // "big" gives 1.2, and "small" or any other text gives 1.0.
                    switch (size.hashCode()) {
                        case -1078030475:
                            if (size.equals("medium")) {
                                style.I(1.1f);
                                break;
                            } else {
                                style.I(1.0f);
                                break;
                            }
                        case 97536:
                            if (size.equals("big")) {
                                style.I(1.2f);
                                break;
                            } else {
                                style.I(1.0f);
                                break;
                            }
                        case 109548807:
                            if (size.equals("small")) {
                                style.I(1.0f);
                                break;
                            } else {
                                style.I(1.0f);
                                break;
                            }
                        default:
                            style.I(1.0f);
                            break;
                    }
                    io2 mediaClient2 = mCastSession.q();
                    mediaClient2.getClass();
                    // ResultLogger only logs the status code pair when the style request does not
                    // succeed.
                    mediaClient2.E(style).b(ResultLogger.INSTANCE);
                }
            }
            io2 mediaClient3 = mCastSession.q();
            cy1 currentMediaStatus2;
            // END or ERROR is checked only when no status is available or the state differs from
            // the recorded one, so repeated updates in one state do not push the same result
            // twice.
            if (mediaClient3 == null || (currentMediaStatus2 = mediaClient3.f()) == null || currentMediaStatus2.z() != owner.playerState) {
                io2 mediaClient4 = mCastSession.q();
                cy1 currentMediaStatus3;
                Integer idleReason;
                if (mediaClient4 != null && (currentMediaStatus3 = mediaClient4.f()) != null) {
                    idleReason = currentMediaStatus3.r();
                } else {
                    idleReason = null;
                }
                if (idleReason != null) {
                    int state = idleReason.intValue();
                    // 1 pushes END and 4 pushes ERROR; other values and null leave the page state
                    // alone.
                    if (state == 1) {
                        owner.updateState("END");
                    } else if (state == 4) {
                        owner.updateState("ERROR");
                    }
                }
            }
            io2 mediaClient5 = mCastSession.q();
            cy1 currentMediaStatus4;
            int newState;
            if (mediaClient5 != null && (currentMediaStatus4 = mediaClient5.f()) != null) {
                newState = currentMediaStatus4.z();
            } else {
                // -10 matches the value set in the WebAppInterfaceCast constructor and stands for
                // no known status.
                newState = -10;
            }
            // Stored last, after both checks above have compared against the previous value;
            // storing it earlier would make every update look unchanged.
            owner.playerState = newState;
            outcome = rq2.b(ej3.a);
        } catch (Throwable th) {
            outcome = rq2.b(uq2.a(th));
        }
        Throwable e = rq2.e(outcome);
        if (e != null) {
            Logger.failure("WebAppInterfaceCast.onStatusUpdated() failed", e);
        }
    }

    /**
     * Callback for the active-track request. It logs the status code pair on failure and turns any
     * throw into a log line.
     */
    public static final void logActiveTracksResult(io2.b result) {
        Object outcome;
        try {
            if (!result.i().s()) {
                Logger.error("Failed with status code:" + result.i().o() + "/" + result.i().q());
            }
            outcome = rq2.b(ej3.a);
        } catch (Throwable th) {
            outcome = rq2.b(uq2.a(th));
        }
        Throwable e = rq2.e(outcome);
        if (e != null) {
            Logger.failure("WebAppInterfaceCast.onStatusUpdated().ResultCallback failed", e);
        }
    }
}
