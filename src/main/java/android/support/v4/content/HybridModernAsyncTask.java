/*
 * Adds nothing to ModernAsyncTask, so subclasses inherit its behaviour unchanged.
 */
package android.support.v4.content;

public abstract class HybridModernAsyncTask<Params, Progress, Result>
        extends ModernAsyncTask<Params, Progress, Result> {
}
