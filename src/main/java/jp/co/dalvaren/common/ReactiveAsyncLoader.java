package jp.co.dalvaren.common;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * An AsyncTaskLoader that keeps its last result. A started loader delivers the kept result once
 * the subclass reports it complete; until then every start loads again.
 */
public abstract class ReactiveAsyncLoader<D> extends AsyncTaskLoader<ReactiveAsyncResult<D>> {
	private ReactiveAsyncResult<D> result_ = null;

	public ReactiveAsyncLoader(Context context) {
		super(context);
	}

	/**
	 * @return true when no further load is needed
	 */
	public abstract boolean isComplete();

	@Override
	public void deliverResult(ReactiveAsyncResult<D> data) {
		if (isReset()) {
			return;
		}
		result_ = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (result_ != null && isComplete()) {
			deliverResult(result_);
		} else {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		result_ = null;
	}
}
