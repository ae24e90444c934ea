/*
 * Receives the remote per-type material version map and passes it, together with the checker's
 * config file, to processMaterialConfig with needSave true, so that each refreshed version is
 * written back.
 */
package com.bramerel.collage.photo.grid.home;

import lib.net.http.callback.TextCallback;

import com.lzy.okgo.model.Response;

class MaterialConfigCallback extends TextCallback {

    final MaterialVersionChecker checker;

    MaterialConfigCallback(MaterialVersionChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
    }

    @Override
    public void onSuccess(Response<String> response) {
        checker.receiver.fragment.processMaterialConfig(response.body(), checker.file, true);
    }
}
