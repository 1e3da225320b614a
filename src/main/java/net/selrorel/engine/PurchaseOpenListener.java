/*
 * A click listener that makes the activity's purchase panel visible.
 */
package net.selrorel.engine;

import android.view.View;

class PurchaseOpenListener implements View.OnClickListener 
{
	final NSTActivity activity;
	
	PurchaseOpenListener(NSTActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		activity.purchaseView.setVisibility(View.VISIBLE);
	}
}
