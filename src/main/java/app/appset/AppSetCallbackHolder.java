/*
 * Holds the ResultSource that the binder callback completes with the id result.
 */
package app.appset;

import app.tasks.ResultSource;

public final class AppSetCallbackHolder extends AppSetIdCallbackBase {
    public final ResultSource taskSource;

    public AppSetCallbackHolder(ResultSource resultSource) {
        super();
        this.taskSource = resultSource;
    }
}
