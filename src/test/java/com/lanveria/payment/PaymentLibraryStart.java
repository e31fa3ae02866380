/*
 * Runs as a JUnit test only to print output: it opens the pay screen with the default params and
 * lists each grid item's pmode and name. Nothing is asserted, and the server is stopped in finally
 * even if opening the screen throws.
 */
package com.lanveria.payment;

import android.widget.GridView;

import com.lanveria.payment.activity.MainActivity;
import com.lanveria.payment.model.PayModel;
import com.lanveria.payserver.PayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The payment library's example: starts the pay server stand-in, calls LanveriaPayUtil.pay from
 * an activity on Robolectric (the Android host here) and prints the pay methods the screen shows.
 * Run with: mvn -B test -Dtest=PaymentLibraryStart
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentLibraryStart {
	@Test
	public void start() throws Exception {
		PayServer server = PayServer.start();
		try {
			MainActivity screen = PaymentTestSupport.openPay(PaymentTestSupport.params(server), new PaymentTestSupport.Recorder());
			GridView grid = screen.findViewById(com.lanveria.payment.R.id.gridView1);
			System.out.println("pay server: " + server.baseUrl());
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// The adapter's items are PayModel objects, which give the pmode and display name.
				PayModel model = (PayModel) grid.getAdapter().getItem(i);
				System.out.println("pay method> " + model.getPmode() + " " + model.getName());
			}
		} finally {
			server.stop();
		}
	}
}
