package jp.co.oblato.monsterstrikeTW;

/**
 * This class has no members, so it exposes nothing.
 */
class MSAndroidTest$WebViewPluginInterface {
}
