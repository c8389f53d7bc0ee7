package com.mivorio.dev623845.app663346;

/** The state of a screen's ad banner; the pager keeps a field of it that nothing sets. */
final class AdState {
}
