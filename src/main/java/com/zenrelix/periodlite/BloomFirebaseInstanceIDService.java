package com.zenrelix.periodlite;

import com.google.firebase.iid.j_2;

/**
 * Relies wholly on inherited behaviour and adds nothing of its own.
 */
public class BloomFirebaseInstanceIDService extends j_2 {
}
