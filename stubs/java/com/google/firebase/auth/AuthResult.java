// Stand-in of Firebase Auth's sign-in result (com.google.firebase.auth.AuthResult) for this project:
// no registry serves firebase-auth; the callers only wait for the task that carries it.
package com.google.firebase.auth;

/**
 * Lacks Firebase's getUser accessor.
 */
public interface AuthResult {
}
