package unnamed;

/**
 * Logs the status of a failed caption style request.
 */
public final class ResultLogger implements tq2 {
    /**
     * Stateless, so one shared instance serves every request.
     */
    public static final ResultLogger INSTANCE = new ResultLogger();

    @Override
    public void a(sq2 callbackResult) {
        handleResult((io2.b) callbackResult);
    }

    public final void handleResult(io2.b result) {
        if (!result.i().s()) {
            Logger.error("Failed with status code:" + result.i().o() + "/" + result.i().q());
        }
    }
}
