package zml.lib.utils.common;

import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zml.lib.exception.InputDataException;

/**
 * Row-major double[][] matrix helpers. Each returns a new matrix unless it says it writes in place.
 */
public class MatrixUtils {

	private MatrixUtils() {
	}

	/**
	 * Every row must have the width of row 0, and an empty matrix throws on matrix[0]. A 2 x 3
	 * input gives a 3 x 2 result.
	 */
	public static double[][] transpose(double[][] matrix) {
		double[][] transposed = new double[matrix[0].length][matrix.length];
		for (int row = 0; row < matrix.length; row++)
			for (int column = 0; column < matrix[0].length; column++)
				transposed[column][row] = matrix[row][column];
		return transposed;
	}

	/**
	 * Each row is cloned, so writes to the copy never reach the input. Rows may differ in length.
	 */
	public static double[][] copy(double[][] matrix) {
		double[][] copy = new double[matrix.length][];
		for (int row = 0; row < matrix.length; row++)
			copy[row] = matrix[row].clone();
		return copy;
	}

	/**
	 * @return the element-wise sum of two matrices of the same shape
	 */
	public static double[][] addition(double[][] first, double[][] second) {
		// The shape comes from first, so second must be at least as large in both dimensions.
		double[][] sum = new double[first.length][first[0].length];
		for (int row = 0; row < first.length; row++)
			for (int column = 0; column < first[0].length; column++)
				sum[row][column] = first[row][column] + second[row][column];
		return sum;
	}

	/**
	 * column must lie within every row, or the call throws.
	 */
	public static double[] getColumn(double[][] matrix, int column) {
		double[] values = new double[matrix.length];
		for (int row = 0; row < matrix.length; row++)
			values[row] = matrix[row][column];
		return values;
	}

	public static double[] getRow(double[][] matrix, int row) {
		return matrix[row].clone();
	}

	/**
	 * @return the given row as a 1 x n matrix
	 */
	public static double[][] getRowMatrix(double[][] matrix, int row) {
		return new double[][] { matrix[row].clone() };
	}

	/**
	 * Writes the column into the matrix in place.
	 */
	public static void setColumn(double[][] matrix, double[] column, int index) {
		// column needs at least one entry per row. Any extra entries are ignored.
		for (int row = 0; row < matrix.length; row++)
			matrix[row][index] = column[row];
	}

	/**
	 * Writes a copy of the row into the matrix in place.
	 *
	 * @throws InputDataException if the row's length differs from the matrix's width
	 */
	public static void setRow(double[][] matrix, double[] row, int index) throws InputDataException {
		if (row.length != matrix[index].length)
			throw new InputDataException(INPUT_DATA_INCOMPATIBLE,
					"Row of length " + row.length + " does not fit a matrix of width " + matrix[index].length);
		// The row is cloned so that later changes to the caller's array do not reach the matrix.
		matrix[index] = row.clone();
	}

	/**
	 * @return the rows at the given indices, in that order
	 */
	public static double[][] getSubMatrix(double[][] matrix, int[] rows) {
		double[][] subMatrix = new double[rows.length][];
		for (int index = 0; index < rows.length; index++)
			subMatrix[index] = matrix[rows[index]].clone();
		return subMatrix;
	}

	/**
	 * @return the columns at the given indices, in that order
	 */
	public static double[][] getSubMatrix(int[] columns, double[][] matrix) {
		double[][] subMatrix = new double[matrix.length][columns.length];
		for (int row = 0; row < matrix.length; row++)
			for (int index = 0; index < columns.length; index++)
				subMatrix[row][index] = matrix[row][columns[index]];
		return subMatrix;
	}

	/**
	 * @return the cells at the given rows and columns
	 */
	public static double[][] getSubMatrix(double[][] matrix, int[] rows, int[] columns) {
		// Rows are picked first, then columns are taken from that result.
		return getSubMatrix(columns, getSubMatrix(matrix, rows));
	}

	/**
	 * @return the columns from startColumn to endColumn, both inclusive
	 */
	public static double[][] getSubMatrix(int startColumn, int endColumn, double[][] matrix) {
		// Both ends are inclusive: startColumn 1 and endColumn 3 give 3 columns.
		double[][] subMatrix = new double[matrix.length][endColumn - startColumn + 1];
		for (int row = 0; row < matrix.length; row++)
			System.arraycopy(matrix[row], startColumn, subMatrix[row], 0, endColumn - startColumn + 1);
		return subMatrix;
	}

	/**
	 * @return the rows at the given indices, in that order
	 */
	public static double[][] getSubmatrix(double[][] matrix, List<Integer> rows) {
		return getSubMatrix(matrix, rows.stream().mapToInt(Integer::intValue).toArray());
	}

	/**
	 * @return the matrix with the given column inserted at index
	 */
	public static double[][] addColumn(double[][] matrix, double[] column, int index) {
		double[][] result = new double[matrix.length][];
		for (int row = 0; row < matrix.length; row++) {
			result[row] = new double[matrix[row].length + 1];
			// index runs from 0 to the row's length. For row {a, b} and index 1 the result is {a,
			// c, b}. Each row uses its own length.
			System.arraycopy(matrix[row], 0, result[row], 0, index);
			result[row][index] = column[row];
			System.arraycopy(matrix[row], index, result[row], index + 1, matrix[row].length - index);
		}
		return result;
	}

	/**
	 * @return the matrix with the given row inserted at index
	 */
	public static double[][] addRow(double[][] matrix, double[] row, int index) {
		double[][] result = new double[matrix.length + 1][];
		System.arraycopy(matrix, 0, result, 0, index);
		result[index] = row.clone();
		System.arraycopy(matrix, index, result, index + 1, matrix.length - index);
		// copy gives the result fresh row arrays, so it shares none with the input or with row.
		return copy(result);
	}

	/**
	 * @return the matrix with the column inserted in front
	 */
	public static double[][] prependColumn(double[][] matrix, double[] column) {
		return addColumn(matrix, column, 0);
	}

	public static double[][] removeRow(double[][] matrix, int index) {
		// index must be a valid row. Otherwise no row is skipped, and the last write overruns the
		// shorter result.
		double[][] result = new double[matrix.length - 1][];
		for (int row = 0, target = 0; row < matrix.length; row++)
			if (row != index)
				result[target++] = matrix[row].clone();
		return result;
	}

	public static double[][] removeColumn(double[][] matrix, int index) {
		return removeColumns(List.of(index), matrix);
	}

	/**
	 * @return the matrix without the given columns
	 */
	public static double[][] removeColumns(List<Integer> columns, double[][] matrix) {
		Set<Integer> removed = new HashSet<>(columns);
		int width = matrix[0].length;
		// The set removes a repeated index only once. Indices outside 0..width-1 are left out of
		// the count and remove nothing. The width comes from row 0.
		int[] kept = new int[width - (int) removed.stream().filter(column -> column >= 0 && column < width).count()];
		for (int column = 0, index = 0; column < width; column++)
			if (!removed.contains(column))
				kept[index++] = column;
		return getSubMatrix(kept, matrix);
	}
}
