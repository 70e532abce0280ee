package jp.co.dalvaren.common;

/**
 * The outcome of a ReactiveAsyncLoader: either a result or the error that stopped it.
 */
public class ReactiveAsyncResult<D> {
	private D result_ = null;
	private Exception error_ = null;

	public void setResult(D result) {
		result_ = result;
	}

	public D getResult() {
		return result_;
	}

	public void setError(Exception error) {
		error_ = error;
	}

	public Exception getError() {
		return error_;
	}

	public boolean hasError() {
		return error_ != null;
	}
}
