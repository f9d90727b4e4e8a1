package zalritia.dm.devices;

import zalritia.dm.Point;

import java.util.List;

/**
 * 9-point calibration: a least-squares affine map from the device points touched to the targets
 * the calibration screen shows, at 10%, 50% and 90% of the screen, in the screen's order.
 */
public class Calibrate
{
    /**
     * Point i of the list is matched to target i, so the order must follow the calibration screen.
     */
    private static final double[][] TARGETS = {
        {0.1, 0.1}, {0.5, 0.1}, {0.9, 0.1}, {0.9, 0.5}, {0.9, 0.9}, {0.5, 0.9}, {0.1, 0.9}, {0.1, 0.5}, {0.5, 0.5}
    };

    private final double[] xCoefficients;
    private final double[] yCoefficients;

    public Calibrate(List<Point> points)
    {
        // Normal equations: m sums p*p' and rx, ry sum p times the target, for u = a*x + b*y + c.
        double[][] m = new double[3][3];
        double[] rx = new double[3];
        double[] ry = new double[3];
        // Points past the ninth are ignored; with fewer than three non-collinear points det is 0
        // and the coefficients come out NaN or infinite.
        for (int i = 0; i < points.size() && i < TARGETS.length; i++) {
            double[] p = {points.get(i).x, points.get(i).y, 1};
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    m[r][c] += p[r] * p[c];
                }
                rx[r] += p[r] * TARGETS[i][0];
                ry[r] += p[r] * TARGETS[i][1];
            }
        }
        xCoefficients = solve(m, rx);
        yCoefficients = solve(m, ry);
    }

    /**
     * The calibrated position of a device point, in the same device range.
     */
    public Point calibratePoints(int x, int y, int maxX, int maxY)
    {
        double u = xCoefficients[0] * x + xCoefficients[1] * y + xCoefficients[2];
        double v = yCoefficients[0] * x + yCoefficients[1] * y + yCoefficients[2];
        // u and v are screen fractions; u = 0.5 with maxX 4096 gives 2048.
        return new Point((int) Math.round(u * maxX), (int) Math.round(v * maxY));
    }

    /** Cramer's rule for the 3x3 system m * a = r. */
    private static double[] solve(double[][] m, double[] r)
    {
        double d = det(m[0], m[1], m[2]);
        double[] a = new double[3];
        for (int k = 0; k < 3; k++) {
            double[][] mk = new double[3][];
            for (int row = 0; row < 3; row++) {
                mk[row] = m[row].clone();
                mk[row][k] = r[row];
            }
            // Each a[k] is det of m with column k replaced by r, divided by det m.
            a[k] = det(mk[0], mk[1], mk[2]) / d;
        }
        return a;
    }

    private static double det(double[] a, double[] b, double[] c)
    {
        // Expansion along the first row.
        return a[0] * (b[1] * c[2] - b[2] * c[1]) - a[1] * (b[0] * c[2] - b[2] * c[0]) + a[2] * (b[0] * c[1] - b[1] * c[0]);
    }
}
