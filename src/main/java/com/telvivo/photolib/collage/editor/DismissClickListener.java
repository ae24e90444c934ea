package com.telvivo.photolib.collage.editor;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener
{

    final TemplateFragment fragment;
    final Dialog dialog;

    DismissClickListener(TemplateFragment templatefragment, Dialog dialog1)
    {
        fragment = templatefragment;
        dialog = dialog1;
    }

    @Override
    public void onClick(View view)
    {

        // Only closes the dialog; no selection is made and no_show is left unchanged.
        dialog.dismiss();
    }

}
