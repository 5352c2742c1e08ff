package com.ixvovo.ucomm.sns.services;

import org.scribe.model.Token;

/**
 * Told how a share service sign-in ended.
 */
public interface LoginListener {
    void onFail(String error);

    void onCancel();

    void onSuccess(Token accessToken);
}
