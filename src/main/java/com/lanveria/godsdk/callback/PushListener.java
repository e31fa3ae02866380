/*
 * Answers to push tag and alias changes: one success and one failure method per operation, each
 * with a CallbackStatus and the result as a JSON string. DefaultPushListener gives empty versions
 * of all eight.
 */
package com.lanveria.godsdk.callback;

public interface PushListener {
	void onSetTagsSuccess(CallbackStatus status, String jsonResult);

	void onSetTagsFailed(CallbackStatus status, String jsonResult);

	void onRemoveTagsSuccess(CallbackStatus status, String jsonResult);

	void onRemoveTagsFailed(CallbackStatus status, String jsonResult);

	void onAddAliasSuccess(CallbackStatus status, String jsonResult);

	void onAddAliasFailed(CallbackStatus status, String jsonResult);

	void onRemoveAliasSuccess(CallbackStatus status, String jsonResult);

	void onRemoveAliasFailed(CallbackStatus status, String jsonResult);
}
