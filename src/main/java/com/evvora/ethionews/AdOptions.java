package com.evvora.ethionews;

// Carries a network's ad request options.
public class AdOptions {
}
