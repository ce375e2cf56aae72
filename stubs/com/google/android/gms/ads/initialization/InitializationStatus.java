/* Stand-in for Google Mobile Ads, which no registry here serves whole: no ad network is reached. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
