/*
 * Implements every PushListener method as a no-op. A caller can register it as it is, or subclass
 * it and override only the tag or alias answers it needs. Any answer that is not overridden,
 * failures included, is dropped without a trace.
 */
package com.lanveria.godsdk.callback;

/**
 * A PushListener that ignores every answer; override the ones of interest.
 */
public class DefaultPushListener implements PushListener {
	@Override
	public void onSetTagsSuccess(CallbackStatus status, String jsonResult) {
	}

	@Override
	public void onSetTagsFailed(CallbackStatus status, String jsonResult) {
	}

	@Override
	public void onRemoveTagsSuccess(CallbackStatus status, String jsonResult) {
	}

	@Override
	public void onRemoveTagsFailed(CallbackStatus status, String jsonResult) {
	}

	@Override
	public void onAddAliasSuccess(CallbackStatus status, String jsonResult) {
	}

	@Override
	public void onAddAliasFailed(CallbackStatus status, String jsonResult) {
	}

	@Override
	public void onRemoveAliasSuccess(CallbackStatus status, String jsonResult) {
	}

	@Override
	public void onRemoveAliasFailed(CallbackStatus status, String jsonResult) {
	}
}
