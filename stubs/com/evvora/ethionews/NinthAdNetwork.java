package com.evvora.ethionews;

// Stand-in for an ad network's SDK wrapper, which is not rebuilt: it never has an ad.
public final class NinthAdNetwork extends AdNetwork {
}
