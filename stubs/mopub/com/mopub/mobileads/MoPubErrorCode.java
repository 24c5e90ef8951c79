// Stand-in for the MoPub ad service's error codes: only the one that the stand-in answers.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL
}
