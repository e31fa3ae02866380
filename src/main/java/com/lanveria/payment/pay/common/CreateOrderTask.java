/*
 * Generic base task that creates an order and delivers a result of type T to an order callback. It
 * shows a loading dialog before the work and closes it afterwards. It shows a connection-failure
 * toast when the result is null, then passes the result, null included, to mOrderCallback if one
 * was given. Subclasses supply the actual request in doInBackground.
 */
package com.lanveria.payment.pay.common;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BProgressDialogUtil;

import java.util.HashMap;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class CreateOrderTask<T> extends AsyncTask<HashMap<String, String>, Integer, T>
{
	public static final String TAG = CreateOrderTask.class.getSimpleName();
	
	protected LanveriaOrderCreateCallback<T> mOrderCallback;
	
	protected Context mContext;
	
	protected static final String PARAM_SID = "sid";
	
	protected static final String PARAM_APP_ID = "appid";
	
	protected static final String PARAM_SITE_USER_ID = "sitemid";
	
	protected static final String PARAM_PAY_TYPE = "pmode";
	
	protected static final String PARAM_SUM = "amt";
	
	protected static final String PARAM_PRODUCT_TYPE = "ptype";
	
	protected static final String PARAM_PRODUCT_ID = "id";

	public CreateOrderTask(Context context, LanveriaOrderCreateCallback<T> orderCallback)
	{
		mContext = context;
		
		mOrderCallback = orderCallback;
	}

	// Returns null, so a task that does not override this always ends with the failure toast and a
	// null callback result.
	@Override
	protected T doInBackground(HashMap<String, String>... params)
	{
		return null;
	}
	
	@Override
	protected void onPreExecute()
	{
		BProgressDialogUtil.showDialog(mContext, null, BConstant.getLoadingAlert(mContext,"loadalert"));
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(T result)
	{
		BProgressDialogUtil.closeDialog(mContext);
		// A cancelled task skips both the toast and the order callback.
		if (!isCancelled())
		{
			if (result == null)
			{
				Toast.makeText(mContext, "连接失败，请重试", Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
			
			if (mOrderCallback != null)
			{
				mOrderCallback.onCallback(result);
			}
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
}
