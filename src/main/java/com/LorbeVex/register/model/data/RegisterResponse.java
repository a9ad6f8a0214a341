/*
 * Declares an empty response type with no fields or behaviour.
 */
package com.LorbeVex.register.model.data;

public class RegisterResponse {
}
