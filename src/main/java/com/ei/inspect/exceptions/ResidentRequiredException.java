/*
 * Unchecked exception with no message or fields, so it needs no throws clause.
 */
package com.ei.inspect.exceptions;

public class ResidentRequiredException extends RuntimeException {
}
