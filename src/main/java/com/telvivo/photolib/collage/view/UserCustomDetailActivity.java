/*
 * Collects a custom canvas width and height in one of four units (cm, in, mm, px), converts the
 * values whenever the spinner unit changes, and on confirm checks the size against per-unit bounds
 * before opening PuzzleActivity with the size in pixels. getData seeds unit, flag, width and
 * height from the launching intent, initView shows them, and addListener then wires the input.
 * Each size field holds two values: its text shows the rounded number and its tag keeps the exact
 * one, which conversion and confirm read. While the lock switch is on, the two text watchers keep
 * width over height equal to the stored ratio, and each mutes the other's watcher while it writes.
 */
package com.telvivo.photolib.collage.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.picker.util.DisplayUtils;
import com.telvivo.photolib.AttrIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.image.singleselector.toast.ToastUtil;

@Deprecated
public class UserCustomDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Back and confirm buttons; onClick tells them apart by comparing view identity.
	 */
	private ImageView left_image;
	private ImageView right_image;

	private ExtendedEditText width_cm;
	private ExtendedEditText height_cm;
	private TextView width_unit;
	private TextView height_unit;
	private Spinner select_unit;
	private LinearLayout layout_width;
	private LinearLayout layout_height;
	/**
	 * Current unit text, read first from the intent and afterwards from the chosen spinner item.
	 */
	private String unit;
	/**
	 * String extra passed unchanged to PuzzleActivity; it is not the boolean flag declared inside
	 * onClick.
	 */
	private String flag;
	private float width;
	private float height;
	/**
	 * Width divided by height, used while the lock is on; set in getData and refreshed when the
	 * lock switch is turned on.
	 */
	private float ratio;

	/**
	 * Unit that the tag values are currently expressed in; onItemSelected converts from it to the
	 * newly chosen unit and then updates it.
	 */
	private String lastUnit;
	/**
	 * Spinner positions for each unit, passed to setSelection, so they must match the order of
	 * entries in unit_array.
	 */
	private int cm = 0;
	private int inch = 1;
	private int mm = 2;
	private int px = 3;
	private Switch lock_ratio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup finishes the screen and shows an error toast; for example, a
		// missing unit extra makes unit.equals throw in initView.
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(ResourceIds2.activity_user_custom_detail);

			// Order matters: initView reads the fields that getData fills, and addListener needs
			// the views that initView finds.
			getData();
			initView();
			addListener();
			width_cm.setFocusable(true);
			width_cm.setFocusableInTouchMode(true);
			// The width field takes focus and the keyboard is requested, so typing can start at
			// once.
			width_cm.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(width_cm, InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);

		} catch (Exception e) {
			finish();
			ToastUtil.makeText(this, StringIds.error_tip, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		left_image = (ImageView) findViewById(ViewIds.left_image);
		right_image = (ImageView) findViewById(ViewIds.right_image);
		lock_ratio = (Switch) findViewById(ViewIds.lock_ratio);
		select_unit = (Spinner) findViewById(ViewIds.select_unit);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, AttrIds.unit_array,
				ResourceIds2.spinner_unit_item);
		adapter.setDropDownViewResource(ResourceIds2.spinner_unit_dropdown_item);
		select_unit.setAdapter(adapter);
		// A unit that matches none of the four leaves the spinner at its default position.
		if (unit.equals("cm")) {
			select_unit.setSelection(cm);
		} else if (unit.equals("in")) {
			select_unit.setSelection(inch);
		} else if (unit.equals("mm")) {
			select_unit.setSelection(mm);
		} else if (unit.equals("px")) {
			select_unit.setSelection(px);
		}

		select_unit.setOnItemSelectedListener(new Item());
		width_cm = (ExtendedEditText) findViewById(ViewIds.width_cm);
		// The text shows the rounded value while the tag keeps the exact float; for example, 12.6
		// shows as 13 but the tag still holds 12.6.
		width_cm.setText(Math.round(width) + "");
		width_cm.setTag(width);
		width_cm.setInputType(InputType.TYPE_CLASS_NUMBER);
		height_cm = (ExtendedEditText) findViewById(ViewIds.height_cm);
		height_cm.setText(Math.round(height) + "");
		height_cm.setTag(height);
		height_cm.setInputType(InputType.TYPE_CLASS_NUMBER);
		width_unit = (TextView) findViewById(ViewIds.width_unit);
		width_unit.setText(unit);
		height_unit = (TextView) findViewById(ViewIds.height_unit);
		height_unit.setText(unit);
		layout_width = (LinearLayout) findViewById(ViewIds.layout_width);
		layout_height = (LinearLayout) findViewById(ViewIds.layout_height);
	}

	private class Item implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// With a null item view, the previous unit is kept.
			if (view != null) {
				unit = ((TextView) view).getText().toString();
			}
			height_unit.setText(unit);
			width_unit.setText(unit);
			// A tag holds either a Float or the typed CharSequence; toString followed by
			// parseFloat reads both, and an empty tag counts as 0.
			if (TextUtils.isEmpty(width_cm.getTag().toString())) {
				width = 0;
			} else {
				width = Float.parseFloat(width_cm.getTag().toString());
			}
			if (TextUtils.isEmpty(height_cm.getTag().toString())) {
				height = 0;
			} else {
				height = Float.parseFloat(height_cm.getTag().toString());
			}

			// convert the current values from the previous unit to the newly selected one
			switch (lastUnit) {
			// The outer case is the old unit and the inner branch the new one; same-unit branches
			// only reselect and convert nothing, and a lastUnit outside the four cases converts
			// nothing either.
			case "cm":
				if (unit.equals("cm")) {
					select_unit.setSelection(cm);
				} else if (unit.equals("in")) {
					select_unit.setSelection(inch);
					// Centimetres become inches in two steps, cmToMm and then mmToInch.
					width = DisplayUtils.mmToInch(UserCustomDetailActivity.this,
							DisplayUtils.cmToMm(UserCustomDetailActivity.this, width));
					height = DisplayUtils.mmToInch(UserCustomDetailActivity.this,
							DisplayUtils.cmToMm(UserCustomDetailActivity.this, height));
				} else if (unit.equals("mm")) {
					select_unit.setSelection(mm);
					width = DisplayUtils.cmToMm(UserCustomDetailActivity.this, width);
					height = DisplayUtils.cmToMm(UserCustomDetailActivity.this, height);
				} else if (unit.equals("px")) {
					select_unit.setSelection(px);
					width = DisplayUtils.cmToPx(UserCustomDetailActivity.this, width);
					height = DisplayUtils.cmToPx(UserCustomDetailActivity.this, height);
				}
				break;
			case "in":
				if (unit.equals("cm")) {
					select_unit.setSelection(cm);
					width = DisplayUtils.mmToCmScaled(UserCustomDetailActivity.this, width);
					height = DisplayUtils.mmToCmScaled(UserCustomDetailActivity.this, height);
				} else if (unit.equals("in")) {
					select_unit.setSelection(inch);
				} else if (unit.equals("mm")) {
					select_unit.setSelection(mm);
					width = DisplayUtils.inchToMm(UserCustomDetailActivity.this, width);
					height = DisplayUtils.inchToMm(UserCustomDetailActivity.this, height);
				} else if (unit.equals("px")) {
					select_unit.setSelection(px);
					width = DisplayUtils.inchToPx(UserCustomDetailActivity.this, width);
					height = DisplayUtils.inchToPx(UserCustomDetailActivity.this, height);
				}
				break;
			case "mm":
				if (unit.equals("cm")) {
					select_unit.setSelection(cm);
					width = DisplayUtils.mmToCm(UserCustomDetailActivity.this, width);
					height = DisplayUtils.mmToCm(UserCustomDetailActivity.this, height);
				} else if (unit.equals("in")) {
					select_unit.setSelection(inch);
					width = DisplayUtils.mmToInch(UserCustomDetailActivity.this, width);
					height = DisplayUtils.mmToInch(UserCustomDetailActivity.this, height);
				} else if (unit.equals("mm")) {
					select_unit.setSelection(mm);
				} else if (unit.equals("px")) {
					select_unit.setSelection(px);
					width = DisplayUtils.cmToPxScaled(UserCustomDetailActivity.this, width);
					height = DisplayUtils.cmToPxScaled(UserCustomDetailActivity.this, height);
				}
				break;
			case "px":
				if (unit.equals("cm")) {
					select_unit.setSelection(cm);
					width = DisplayUtils.pxToCmScaled(UserCustomDetailActivity.this, width);
					height = DisplayUtils.pxToCmScaled(UserCustomDetailActivity.this, height);
				} else if (unit.equals("in")) {
					select_unit.setSelection(inch);
					width = DisplayUtils.pxToMmScaled(UserCustomDetailActivity.this, width);
					height = DisplayUtils.pxToMmScaled(UserCustomDetailActivity.this, height);
				} else if (unit.equals("mm")) {
					select_unit.setSelection(mm);
					width = DisplayUtils.pxToCmBase(UserCustomDetailActivity.this, width);
					height = DisplayUtils.pxToCmBase(UserCustomDetailActivity.this, height);
				} else if (unit.equals("px")) {
					select_unit.setSelection(px);
				}
				break;
			}
			// lastUnit advances so the next change converts from this unit; the tags store the
			// exact converted values and the text shows them rounded.
			lastUnit = unit;
			width_cm.setText(Math.round(width) + "");
			height_cm.setText(Math.round(height) + "");
			width_cm.setTag(width);
			height_cm.setTag(height);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	private void addListener() {
		left_image.setOnClickListener(this);
		right_image.setOnClickListener(this);
		// Clicks on the size fields reach onClick but match neither button branch there.
		width_cm.setOnClickListener(this);
		height_cm.setOnClickListener(this);
		width_cm.addTextChangedListener(width_watcher);
		height_cm.addTextChangedListener(height_watcher);

		// A focused field switches its row to the focused background and highlight color, and
		// losing focus restores the normal background and the other color.
		width_cm.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					layout_width.setBackgroundResource(ResourceIds.bg_input_focused);
					width_cm.setTextColor(ColorPickerPreference.convertToColorInt("01bdc9"));
					width_unit.setTextColor(ColorPickerPreference.convertToColorInt("01bdc9"));
				} else {
					layout_width.setBackgroundResource(ResourceIds.bg_input_normal);
					width_cm.setTextColor(ColorPickerPreference.convertToColorInt("b7b9bb"));
					width_unit.setTextColor(ColorPickerPreference.convertToColorInt("b7b9bb"));
				}
			}
		});
		height_cm.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					layout_height.setBackgroundResource(ResourceIds.bg_input_focused);
					height_cm.setTextColor(ColorPickerPreference.convertToColorInt("01bdc9"));
					height_unit.setTextColor(ColorPickerPreference.convertToColorInt("01bdc9"));
				} else {
					layout_height.setBackgroundResource(ResourceIds.bg_input_normal);
					height_cm.setTextColor(ColorPickerPreference.convertToColorInt("b7b9bb"));
					height_unit.setTextColor(ColorPickerPreference.convertToColorInt("b7b9bb"));
				}
			}
		});

		lock_ratio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The ratio is refreshed only when the switch turns on, both tags are non-empty
				// and height is nonzero; otherwise the previous ratio stays. For example, tags 300
				// and 150 give ratio 2.
				if (isChecked && height_cm.getTag() != null
						&& !TextUtils.isEmpty(height_cm.getTag().toString())
						&& !TextUtils.isEmpty(width_cm.getTag().toString())
						&& Float.parseFloat(height_cm.getTag().toString()) != 0) {
					ratio = Float.parseFloat(width_cm.getTag().toString()) / Float.parseFloat(height_cm.getTag().toString());
					
				}
			}
		});
	};

	/**
	 * Stores the typed text as the width tag; with the lock on, it derives height = width / ratio,
	 * so typing 300 with ratio 2 sets height to 150 and shows 150.
	 */
	private TextWatcher width_watcher = new TextWatcher() {
		
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			width_cm.setTag(s);
			if (lock_ratio.isChecked() && !TextUtils.isEmpty(s)) {
				height = Float.parseFloat(width_cm.getTag().toString()) / ratio;
				height_cm.setTag(height);
				// Watchers are cleared before setText and height_watcher is re-added afterwards,
				// so this programmatic change does not run height_watcher and write back into
				// width.
				height_cm.clearTextWatchers();
				height_cm.setText(Math.round(height)+"");
				height_cm.addTextChangedListener(height_watcher);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	/**
	 * Mirror of width_watcher: width = height * ratio, so a height of 150 with ratio 2 sets width
	 * to 300.
	 */
	private TextWatcher height_watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			height_cm.setTag(s);
			if (lock_ratio.isChecked() && !TextUtils.isEmpty(s)) {
				width = Float.parseFloat(height_cm.getTag().toString()) * ratio;
				width_cm.setTag(width);
				width_cm.clearTextWatchers();
				width_cm.setText(Math.round(width)+"");
				width_cm.addTextChangedListener(width_watcher);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	@Override
	public void onClick(View v) {
		if (v == left_image) {
			finish();
		} else if (v == right_image) {

			// The exact tag values feed the pixel size, while the bounds checks below read the
			// rounded text through shownValue.
			if (TextUtils.isEmpty(width_cm.getTag().toString())) {
				width = 0;
			} else {
				width = Float.parseFloat(width_cm.getTag().toString());
			}
			if (TextUtils.isEmpty(height_cm.getTag().toString())) {
				height = 0;
			} else {
				height = Float.parseFloat(height_cm.getTag().toString());
			}
			// This local flag hides the field of the same name; true means a bound failed and the
			// dialog appears instead of the launch.
			boolean flag = false;
			// The unit comes from the width label, tested in the order px, cm, in, mm; a label
			// matching none launches with the values unconverted.
			if (width_unit.getText().toString().contains("px")) {
				unit = "px";
				// Example: a shown width of 30 px is below 40, so the dialog appears and nothing
				// is launched.
				if (shownValue(width_cm) < 40
						|| shownValue(width_cm) > 5000
						|| shownValue(height_cm) < 40
						|| shownValue(height_cm) > 5000) {
					flag = true;
					String message = "Template size must be greater than 40.000 px and smaller than 5000.000 px\n";
					showMessageDialog(message);
				}

			} else if (width_unit.getText().toString().contains("cm")) {
				unit = "cm";
				if (shownValue(width_cm) < 1.06
						|| shownValue(width_cm) > 132.29
						|| shownValue(height_cm) < 1.06
						|| shownValue(height_cm) > 132.29) {
					flag = true;
					String message = "Template size must be greater than 1.060 cm and smaller than 132.290 cm\n";
					showMessageDialog(message);
				}
				// Conversion runs even when a bound fails, but the result is then unused because
				// the launch is skipped.
				width = DisplayUtils.cmToPx(this, width);
				height = DisplayUtils.cmToPx(this, height);
			} else if (width_unit.getText().toString().contains("in")) {
				unit = "in";
				if (shownValue(width_cm) < 0.42
						|| shownValue(width_cm) > 52.08
						|| shownValue(height_cm) < 0.42
						|| shownValue(height_cm) > 52.08) {
					flag = true;
					String message = "Template size must be greater than 0.420 in and smaller than 52.080 in\n";
					showMessageDialog(message);
				}
				width = DisplayUtils.inchToPx(this, width);
				height = DisplayUtils.inchToPx(this, height);
			} else if (width_unit.getText().toString().contains("mm")) {
				unit = "mm";
				if (shownValue(width_cm) < 10.58
						|| shownValue(width_cm) > 1322.92
						|| shownValue(height_cm) < 10.58
						|| shownValue(height_cm) > 1322.92) {
					flag = true;
					String message = "Template size must be greater than 10.580 mm and smaller than 1322.920 mm\n";
					showMessageDialog(message);
				}
				// Millimetre values go through cmToPxScaled, the same helper the mm-to-px spinner
				// branch uses.
				width = DisplayUtils.cmToPxScaled(this, width);
				height = DisplayUtils.cmToPxScaled(this, height);
			}
			if (!flag) {

				// PuzzleActivity receives pixel width and height plus their ratio; this.flag is
				// the string extra from the launching intent.
				Intent intent = new Intent(this, PuzzleActivity.class);
				intent.putExtra("isBlank",true);

				intent.putExtra("ratio", width / height);
				intent.putExtra("flag", this.flag);
				intent.putExtra("isFromMyDesign", false);

				intent.putExtra("custom_size_width", width);
				intent.putExtra("custom_size_height", height);
				intent.putExtra("isFromCustom", true);
				intent.putExtra("isRecovering", false);
				startActivity(intent);
				// Finishing after the launch removes this screen, so going back does not return to
				// it.
				finish();
			}
		}
	}

	/**
	 * Parses the visible, rounded text; empty text reads as 0, which fails every lower bound.
	 */
	private float shownValue(ExtendedEditText field) {
		String text = field.getText().toString();
		return TextUtils.isEmpty(text) ? 0 : Float.parseFloat(text);
	}

	/**
	 * Builds a one-button dialog from message_dialog; the yes button only dismisses it, and
	 * tapping outside or pressing back cancels it as well.
	 */
	private void showMessageDialog(String my_message) {
		View view = View.inflate(this, ResourceIds2.message_dialog, null);
		TextView yes = (TextView) view.findViewById(ViewIds.dialog_yes);
		TextView message = (TextView) view.findViewById(ViewIds.dialog_message);
		message.setText(my_message);
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(view);

		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// Looks up the platform title divider by name and makes it transparent when the dialog has
		// one.
		int divierId = getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dialog.findViewById(divierId);

		if (divider != null) {
			divider.setBackgroundColor(Color.TRANSPARENT);
		}
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// A failure to show is printed rather than thrown, and the window parameters below are
		// still applied.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		DisplayUtils.getScreenHeight(this);
		DisplayUtils.getScreenWidth(this);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		// The dialog width is fixed at 330 dp converted to pixels, and its height wraps the
		// content.
		params.width = Math.round(DisplayUtils.dpToPx(this, (float) (330)));
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER_VERTICAL;
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setAttributes(params);
	}

	private void getData() {

		// unit has no default value, so a missing extra leaves it null.
		unit = getIntent().getStringExtra("unit");
		// lastUnit starts equal to unit, so selecting that same unit converts nothing.
		lastUnit = unit;
		flag = getIntent().getStringExtra("flag");
		// Width and height default to 1.0 when absent, which gives ratio 1.
		width = getIntent().getFloatExtra("width", (float) 1.0);
		height = getIntent().getFloatExtra("height", (float) 1.0);
		ratio = width / height;
	}

}
