// Stand-in for the AdMob SDK's Ad: no ad service is reached here.
package com.google.ads;

public interface Ad {
}
