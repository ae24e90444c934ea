package com.telvivo.photolib.collage.editor;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.collage.adapter.BackgroundAdapter;
import com.telvivo.photolib.collage.adapter.FontAdapter;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

// Text editing panel: switches between its tool panels and keeps the text input
// above the soft keyboard.
public class TextEditFragment extends BasePuzzleFragment implements
		BackgroundAdapter.OnBackgroundSelectListener,
		FontAdapter.OnFontSelectListener, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener,
		HexColorFragment.ColorCallback, ColorListAdapter.OnColorPickedListener {

	// Grows the text input by the part of the root view that lies beyond the keyboard offset.
	public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
	{
		
		@Override
		public void onGlobalLayout() {

			try{
				// An offsetY of 0 means no keyboard offset is known yet, so the input keeps
				// whatever height it already has.
				if(ImageUtil.offsetY != 0.0F){
					if(rootView.getHeight() > ImageUtil.offsetY){

						// This cast needs the input's parent to be a FrameLayout. Otherwise the
						// exception is swallowed below and the height stays unchanged.
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textInput.getLayoutParams();
						// Grows the input by the part of the root view below the keyboard offset,
						// on top of a 42dp base. With offsetY 1200 and a root height of 1500 it
						// gets 42dp plus 300 px.
						layoutParams.height = (DensityUtil.dp2px(42.0F)+(int)(rootView.getHeight()-ImageUtil.offsetY));
						textInput.setLayoutParams(layoutParams);


					}
					else{
						// When the root view is no taller than the offset, the input shrinks back
						// to the bare 42dp height.
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textInput.getLayoutParams();
						layoutParams.height = (DensityUtil.dp2px(42.0F));
						textInput.setLayoutParams(layoutParams);
					}
				}


			}
			catch(Exception ex){}
			
		}
	}
	
	private FrameLayout colorFrame;
	private HexColorFragment colorPicker;

	private StickerView stickerView;
	private StickerTextView stickerTextView;

	// 软键盘管理类
	private InputMethodManager inputMethodManager;
	private View overlayView;

	private boolean boldOn = false;
	private boolean colorMode = false;
	private boolean alignLeftOn = true;
	private boolean alignCenterOn = false;
	private boolean alignPanelActive = false;
	private boolean alignMode = false;

	private EditText textInput;

	private LinearLayout mainPanel, fontPanel2, alignPanel , alignPanel2 ,alignPanel3 , colorPanel , artPanel ;

	private RecyclerView recyclerView;

	private ImageView alignIconLeft, alignIconCenter;

	private ImageView boldIcon, colorIcon;
	private ImageView bulletIcon , numberIcon;

	private EditText bendingInput;
	private View rootView;
	private boolean firstRun = true;

	/**
	 * Clears the tool flags and brings back the main panel with every tool panel hidden.
	 */
	private final class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A failed keyboard hide is ignored so the panel switch below still runs.
			try{
				com.common.code.util.FragmentUtil.hideKeyboard(G0());
			}
			catch(Exception ex){}

			boldOn = false;
			colorMode = false;
			alignLeftOn = false;

			alignPanelActive = false;
			alignMode = false;
			// The flags are set before refreshStyleIcons runs, so the icons follow the new tab.
			refreshStyleIcons();
			
			mainPanel.setVisibility(View.VISIBLE);
			fontPanel2.setVisibility(View.GONE);
			colorPanel.setVisibility(View.GONE);
			alignPanel.setVisibility(View.GONE);
			artPanel.setVisibility(View.GONE);
			alignPanel3.setVisibility(View.GONE);
		}
	}

	private final class EditClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each tab sets exactly one of the six flags to true before it shows its own panel and
			// hides the rest.
			boldOn = true;
			colorMode = false;
			alignLeftOn = false;
			alignCenterOn=false;
			alignPanelActive=false;
			alignMode=false;

			refreshStyleIcons();
			
			
			fontPanel2.setVisibility(View.GONE);
			alignPanel2.setVisibility(View.GONE);
			colorPanel.setVisibility(View.GONE);
      alignPanel.setVisibility(View.VISIBLE);
			artPanel.setVisibility(View.GONE);
			alignPanel3.setVisibility(View.GONE);

            if(stickerTextView != null)
            {
                textInput.setText(stickerTextView.getText());
                textInput.requestFocus();
                // Selecting everything lets the first keystroke replace the text. Otherwise the
                // cursor goes to the end.
                if(isPlaceholderText())
                   textInput.selectAll();
                else
                    textInput.setSelection(stickerTextView.getText().length());

            }
            if(stickerView != null)
            {
                // If both stickers are set, this text replaces the one just loaded from
                // stickerTextView, so stickerView wins here.
                textInput.setText(stickerView.getSticker().getText());
                textInput.requestFocus();
                if(isPlaceholderText())
                    textInput.selectAll();
                else
                    textInput.setSelection(stickerView.getSticker().getText().length());

            }

            // The keyboard is opened after 200 ms, and only if it is not already shown. A failure
            // is ignored so the panel still opens.
            G0().getWindow().getDecorView().postDelayed(new Runnable()
                                                          {
                                                              @Override
                                                              public void run() {

                                                                  if(!com.common.code.util.FragmentUtil.isKeyboardShown(G0()))
                                                                  {
                                                                      try {
                                                                          com.common.code.util.FragmentUtil.showKeyboard(G0());
                                                                      }
                                                                      catch (Exception ex)
                                                                      {}
                                                                  }

                                                              }

                                                          }

                    , 200L);

		}
	}

	private final class FontPanelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try{
				com.common.code.util.FragmentUtil.hideKeyboard(G0());
			}
			catch(Exception ex){}

			boldOn = false;
			colorMode = true;
			alignLeftOn = false;
			alignCenterOn=false;
			alignPanelActive=false;
			alignMode=false;

			refreshStyleIcons();
			
			colorPanel.setVisibility(View.VISIBLE);
			fontPanel2.setVisibility(View.GONE);
			
			alignPanel2.setVisibility(View.GONE);
			alignPanel.setVisibility(View.GONE);
			artPanel.setVisibility(View.GONE);
			alignPanel3.setVisibility(View.GONE);
		}
	}
	
	private final class FontClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try{
				com.common.code.util.FragmentUtil.hideKeyboard(G0());
			}
			catch(Exception ex){}

			boldOn = false;
			colorMode = false;
			alignLeftOn = true;
			alignCenterOn=false;
			alignPanelActive=false;
			alignMode=false;

			refreshStyleIcons();
			
			
			fontPanel2.setVisibility(View.VISIBLE);
			colorPanel.setVisibility(View.GONE);
			
			alignPanel2.setVisibility(View.GONE);
			alignPanel.setVisibility(View.GONE);
			artPanel.setVisibility(View.GONE);	
			alignPanel3.setVisibility(View.GONE);
			
		}
	}

	private final class ListClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try{
				com.common.code.util.FragmentUtil.hideKeyboard(G0());
			}
			catch(Exception ex){}

			boldOn = false;
			colorMode = false;
			alignLeftOn = false;
			alignCenterOn=true;
			alignPanelActive=false;
			alignMode=false;

			refreshStyleIcons();
			
			fontPanel2.setVisibility(View.GONE);
			colorPanel.setVisibility(View.GONE);
			
			alignPanel2.setVisibility(View.VISIBLE);
			alignPanel.setVisibility(View.GONE);
			artPanel.setVisibility(View.GONE);
			alignPanel3.setVisibility(View.GONE);

			if(stickerTextView != null) {
				String text = stickerTextView.getText();
				// With empty text both icons keep the colours they had before.
				if (!TextUtils.isEmpty(text)) {
					// The leading space is part of the prefix, so "• " without it matches neither
					// list style. The active style gets the accent colour and the other icon goes
					// white.
					if(text.startsWith(" • "))
					{
						bulletIcon.setColorFilter(i1().getColor(ColorIds.accent));
						numberIcon.setColorFilter(0xffffffff);
					}
					else if(text.startsWith(" 1. "))
					{
						bulletIcon.setColorFilter(0xffffffff);
						numberIcon.setColorFilter(i1().getColor(ColorIds.accent));
					}
					else
					{
						bulletIcon.setColorFilter(0xffffffff);
						numberIcon.setColorFilter(0xffffffff);
					}

				}


			} else if (stickerView != null) {
				String text = stickerView.getSticker().getText();
				if (!TextUtils.isEmpty(text)) {
					if (text.startsWith(" • ")) {
						bulletIcon.setColorFilter(i1().getColor(ColorIds.accent));
						numberIcon.setColorFilter(0xffffffff);
					} else if (text.startsWith(" 1. ")) {
						bulletIcon.setColorFilter(0xffffffff);
						numberIcon.setColorFilter(i1().getColor(ColorIds.accent));
					} else {
						bulletIcon.setColorFilter(0xffffffff);
						numberIcon.setColorFilter(0xffffffff);
					}

				}
			}

		}
	}
	
	private final class ColorTabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try{
				com.common.code.util.FragmentUtil.hideKeyboard(G0());
			}
			catch(Exception ex){}

			boldOn = false;
			colorMode = false;
			alignLeftOn = false;
			alignCenterOn=false;
			alignPanelActive=true;
			alignMode=false;

			refreshStyleIcons();
			
			
			fontPanel2.setVisibility(View.GONE);
			colorPanel.setVisibility(View.GONE);
			
			alignPanel2.setVisibility(View.GONE);
			alignPanel.setVisibility(View.GONE);
			artPanel.setVisibility(View.VISIBLE);
			alignPanel3.setVisibility(View.GONE);
			
		}
	}
	
	
private final class AlignClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try{
				com.common.code.util.FragmentUtil.hideKeyboard(G0());
			}
			catch(Exception ex){}

			boldOn = false;
			colorMode = false;
			alignLeftOn = false;
			alignCenterOn=false;
			alignPanelActive=false;
			alignMode=true;

			refreshStyleIcons();
			
			
			fontPanel2.setVisibility(View.GONE);
			colorPanel.setVisibility(View.GONE);
			
			alignPanel2.setVisibility(View.GONE);
			alignPanel.setVisibility(View.GONE);	
			artPanel.setVisibility(View.GONE);
			alignPanel3.setVisibility(View.VISIBLE);
			
		}
	}
	
}
