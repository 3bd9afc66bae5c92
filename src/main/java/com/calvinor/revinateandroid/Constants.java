package com.calvinor.revinateandroid;

/**
 * App-wide constants, grouped in nested interfaces that classes implement.
 */
public class Constants {

    public interface DateConstants {
    }
}
