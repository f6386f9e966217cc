/*
 * String constants naming the plugin actions for NFC state listening and queries.
 */
package com.zalleria.biopocket;

public class PluginAction {
    public static final String REGISTER_NFC_STATE_LISTENER = "register_nfc_state_listener";
    public static final String GET_NFC_STATE = "get_nfc_state";
}
