/*
 * Click listener that holds a context and a step as public fields; its onClick takes no action, so
 * clicks routed to it do nothing.
 */
package nl.ralvetec.mobile.sop.listeners;

import android.content.Context;
import android.view.View;

import nl.ralvetec.mobile.sop.models.StepModel;

public class OnStepItemClickListener implements View.OnClickListener {

	public Context ownerContext;
	public StepModel localStep;

	public OnStepItemClickListener(Context ownerContext, StepModel localStep) {
		this.localStep = localStep;
		this.ownerContext = ownerContext;
	}

	@Override
	public void onClick(View v) {
	}
}
