/*
 * Closes the given dialog on click without selecting a template; TemplateFragment sets it on the
 * No button of its replace prompt.
 */
package com.telvivo.photolib.collage.editor;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener
{

    final TemplateFragment fragment;
    final Dialog dialog;

    DismissClickListener(TemplateFragment fragment, Dialog dialog)
    {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {

        dialog.dismiss();
    }

}
