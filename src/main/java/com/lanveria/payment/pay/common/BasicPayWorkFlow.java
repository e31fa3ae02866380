/*
 * Runs one order-creation request off the main thread and reports the outcome to a result
 * callback. onPreExecute shows a loading dialog. doInBackground builds the query from a fixed set
 * of caller keys plus imsi and pmode, lets a subclass adjust it through onParamsReady, fetches
 * from the URL given by getRequestURL, and parses the reply in onGetResponse. onPostExecute closes
 * the dialog. Subclasses must implement onOrderCreated, which runs on the background thread right
 * after the callback's own onOrderCreated.
 */
package com.lanveria.payment.pay.common;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BProgressDialogUtil;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.CollectionUtil;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public abstract class BasicPayWorkFlow extends AsyncTask<HashMap<String, String>, Integer, String>
{
	public static final String TAG = BasicPayWorkFlow.class.getSimpleName();
	public static final String RESPONSE_KEY_RESULT = "result";
	public static final String RESULT_KEY_RET = "RET";
	public static final String RESPONSE_KEY_CODE = "code";
	public static final String MAP_KEY_RESULT = "result";
	private Context mContext;
	private LanveriaPayResultCallback callback;
	/**
	 * Payment mode sent as the pmode query value and passed to callback.onOrderCreated; it is set
	 * once in the constructor.
	 */
	private String pmode;

	public BasicPayWorkFlow(Context context, String pmode,
			LanveriaPayResultCallback callback)
	{
		this.mContext = context;
		this.pmode = pmode;
		this.callback = callback;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String doInBackground(HashMap<String, String>... params)
	{
		String result = null;

		// Only the first map is read, so execute must be given at least one map or this throws
		// ArrayIndexOutOfBoundsException.
		HashMap<String, String> map = params[0];
		String[] keys = new String[] { "sid", "appid", "sitemid", "amt",
				"ptype", "mid", "productId" };
		// The request starts from only these keys, taken through CollectionUtil.copyFrom; imsi and
		// pmode are added next, and onParamsReady runs last so a subclass can override any of
		// them.
		HashMap<String, String> paramsMap = CollectionUtil.copyFrom(map, keys);
		paramsMap.put("imsi", BUtility.getImsi(mContext));
		paramsMap.put("pmode", pmode);
		// overide value if need custom
		onParamsReady(map, paramsMap);

		// The URL is built from the caller's full map, not from the trimmed request map.
		String url = getRequestURL(map);

		HashMap<String, Object> resultMap = BHttpRequest.requestNewGet(
				mContext, url, paramsMap);

		result = (String) resultMap.get(MAP_KEY_RESULT);
		BDebug.d(TAG, "result = " + result);
		onGetResponse(result);

		return result;
	}

	protected String getRequestURL(HashMap<String, String> map)
	{
		final String host = BConstant
				.getPayApiCnHost(mContext, "payNewHost", map);
		return host + "payment/create";
	}

	private void onGetResponse(String result)
	{
		// Any exception, such as non-JSON text or a missing code, result or ORDER key, is caught
		// and reported as STATUS_FAILURE with the raw reply text.
		try
		{
			JSONObject resultjsonObject = new JSONObject(result);

			int code = resultjsonObject.getInt(RESPONSE_KEY_CODE);
			BDebug.d(TAG, "code = " + code);

			// Only 200 counts as success; for example {"code":200,"result":{"ORDER":"A1"}} ends in
			// callback.onOrderCreated("A1", pmode, map) and then the subclass hook.
			if (code == 200)
			{
				JSONObject jsonObject = resultjsonObject
						.getJSONObject(RESPONSE_KEY_RESULT);

				String mOrderId = jsonObject
						.getString("ORDER");

				if (mOrderId != null && mOrderId.trim().length() > 0)
				{

					HashMap<String, String> map = new HashMap<String, String>();

					// Global parameters go in first, so keys from the result object overwrite any
					// with the same name.
					map.putAll(BConstant.getParameterMap());
					map.putAll(BUtility.jsonToMap(jsonObject.toString()));

					callback.onOrderCreated(mOrderId, pmode, map);
					onOrderCreated(mOrderId, map);
				}

			} else
			{
				callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, result);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, result);
		}
	}

	/**
	 * Does nothing by default; the first argument is the caller's full map and the second the
	 * request map, which may be changed in place.
	 */
	protected void onParamsReady(HashMap<String, String> paramMap,
			HashMap<String, String> paramsMap)
	{
	}

	protected abstract void onOrderCreated(String orderid,
			HashMap<String, String> paramsMap);

	@Override
	protected void onPreExecute()
	{
		BProgressDialogUtil.showDialog(mContext, "",
				BConstant.getLoadingAlert(mContext, "loadalert"));
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result)
	{
		BProgressDialogUtil.closeDialog(mContext);
		// When the task is cancelled, neither the toast nor the superclass call runs; a null
		// result shows the connection-failure toast.
		if (!isCancelled())
		{
			if (result == null)
			{
				Toast.makeText(mContext, "连接失败，请重试", Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

	public Context getContext()
	{
		return mContext;
	}

	public LanveriaPayResultCallback getCallback()
	{
		return callback;
	}

	public String getPmode()
	{
		return pmode;
	}

}
