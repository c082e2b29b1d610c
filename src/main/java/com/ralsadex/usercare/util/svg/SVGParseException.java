/*
 * Unchecked exception that only wraps an underlying cause.
 */
package com.ralsadex.usercare.util.svg;

public class SVGParseException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public SVGParseException(Throwable throwable) {
    super(throwable);
  }

}
