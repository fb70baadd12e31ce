package com.garnevo.skewer.xlnq.shared;

public final class BuildConfig {
}
