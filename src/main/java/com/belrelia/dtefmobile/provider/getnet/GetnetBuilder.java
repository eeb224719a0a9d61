package com.belrelia.dtefmobile.provider.getnet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * A request to the Getnet POS Digital app: the transaction's deep link with its fields as extras.
 */
public abstract class GetnetBuilder {

    public abstract Getnet.Transaction getTransaction();

    protected abstract Bundle getBundle();

    public Intent build() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getTransaction().getValue()));
        intent.putExtras(getBundle());
        return intent;
    }
}
