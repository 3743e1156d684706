/* Stand-in for Google's transport library Priority. */
package model;

public enum Priority {
    DEFAULT, VERY_LOW, HIGHEST
}
