// Stand-in for Google Mobile Ads, which the package registry does not serve: the status handed to
// an initialisation listener.
package com.google.android.gms.ads.initialization;

/**
 * Has no methods, unlike the real one's getAdapterStatusMap.
 */
public interface InitializationStatus {
}
