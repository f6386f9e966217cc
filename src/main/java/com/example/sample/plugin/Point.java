package com.example.sample.plugin;

import java.io.Serializable;

/**
 * A point of the map screen. Gson stores it as {"x":1.0,"y":2.0}; it travels in Intent extras,
 * so it is Serializable.
 */
public class Point implements Serializable {
    private static final long serialVersionUID = 1L;

    private double x;
    private double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Point{x=" + x + ", y=" + y + "}";
    }
}
