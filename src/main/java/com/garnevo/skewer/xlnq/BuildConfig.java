package com.garnevo.skewer.xlnq;

public final class BuildConfig {
}
