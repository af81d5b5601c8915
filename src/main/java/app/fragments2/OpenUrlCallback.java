/*
 * Relays URI results from the link handler back to WebViewFragment; primary and secondary URIs
 * alike open in the external browser.
 */
package app.fragments2;

import app.link.UriListener;

class OpenUrlCallback extends UriListener {

    final WebViewFragment fragment;

    OpenUrlCallback(final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setPrimary(String uri) {
        fragment.openInExternalBrowser(uri);
    }

    @Override
    public void setSecondary(String uri) {
        fragment.openInExternalBrowser(uri);
    }

}
