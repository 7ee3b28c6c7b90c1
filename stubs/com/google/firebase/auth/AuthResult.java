// Stand-in for Firebase Auth: a sign-in's result; only its success is read.
package com.google.firebase.auth;

public class AuthResult { }
