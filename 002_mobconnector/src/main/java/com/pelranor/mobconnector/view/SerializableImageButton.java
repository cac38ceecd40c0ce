/*
 * An ImageButton that also implements Serializable, with only a single-context constructor.
 */
package com.pelranor.mobconnector.view;

import android.content.Context;
import android.widget.ImageButton;

import java.io.Serializable;

public final class SerializableImageButton extends ImageButton implements
		Serializable {

	public SerializableImageButton(Context context) {
		super(context);
	}

}
