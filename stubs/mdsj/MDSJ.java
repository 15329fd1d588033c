/*
 * Stand-in for MDSJ, the multidimensional-scaling library, which no package registry here serves.
 * It holds only the member that zipf.InputFile calls, written from that caller: classical
 * (Torgerson) scaling, with the eigen-decomposition handed on to Apache Commons Math.
 */
package mdsj;

import java.util.Arrays;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;

public class MDSJ {

	/**
	 * Scales the n x n dissimilarity matrix D into X, which the caller allocates as dims x n:
	 * X[d][i] is coordinate d of point i. An empty D leaves X as it is.
	 */
	public static void cmds(double[][] D, double[][] X) {
		int n = D.length;
		if (n == 0)
			return;
		// Squared dissimilarities; where D is not symmetric, the mean of the two directions.
		double[][] B = new double[n][n];
		double[] rowMean = new double[n];
		double mean = 0;
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				B[i][j] = (D[i][j] * D[i][j] + D[j][i] * D[j][i]) / 2;
				rowMean[i] += B[i][j] / n;
			}
			mean += rowMean[i] / n;
		}
		// Double centring: B = -1/2 J B J, kept exactly symmetric.
		for (int i = 0; i < n; i++) {
			for (int j = i; j < n; j++) {
				B[i][j] = -0.5 * (B[i][j] - (rowMean[i] + rowMean[j]) + mean);
				B[j][i] = B[i][j];
			}
		}
		EigenDecomposition eig = new EigenDecomposition(new Array2DRowRealMatrix(B, false));
		double[] values = eig.getRealEigenvalues();
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++)
			order[i] = i;
		Arrays.sort(order, (a, b) -> Double.compare(values[b], values[a]));
		for (int d = 0; d < X.length && d < n; d++) {
			double scale = values[order[d]] > 0 ? Math.sqrt(values[order[d]]) : 0;
			double[] v = eig.getEigenvector(order[d]).toArray();
			for (int i = 0; i < n; i++)
				X[d][i] = scale * v[i];
		}
	}
}
