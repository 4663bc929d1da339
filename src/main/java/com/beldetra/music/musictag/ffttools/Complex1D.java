package com.beldetra.music.musictag.ffttools;

/**
 * class Complex1D:
 * This class defines a one-dimensional array of complex numbers.
 * These complex numbers are in Cartesian coordinates.
 */
public class Complex1D
{
  // Real parts of complex numbers
  public double[] x;
  // Imaginary parts of complex numbers
  public double[] y;
}
