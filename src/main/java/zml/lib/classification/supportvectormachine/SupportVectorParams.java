/*
 * Builder for SVM hyperparameters whose kernel string SupportVectorModel passes to Smile.
 * setKernel must come first and accepts one of nine names. For seven of them, a matching setter
 * then appends the arguments in parentheses, while linear and hellinger stay bare. getKernel
 * refuses to return an unfinished string. Every setter returns this, so calls can be chained.
 */
package zml.lib.classification.supportvectormachine;

public class SupportVectorParams {
	/**
	 * Empty by default, so getKernel throws 2423 until setKernel is called.
	 */
	private String kernel = "";
	private int epochs = 1;
	/**
	 * degree through tailingFactor have no getters; only their text inside kernel reaches the
	 * model.
	 */
	private int degree = 0;
	private double tol = 0.001;
	private double scale = 0;
	private double offset = 0;
	/**
	 * Read through getSoftMargin into "smile.svm.C"; tol and epochs likewise become
	 * "smile.svm.tolerance" and "smile.svm.epochs".
	 */
	private double softMargin = 1.0;
 	private double sigma = 0;
 	private double smoothness = 0;
 	private double tailingFactor = 0;	

 	public SupportVectorParams setTol(double tol) {
 		this.tol = tol;
 		return this;
 	}
 	
 	/**
 	 * Unknown names throw 2415, and a null kernel throws NullPointerException. Calling this again
 	 * replaces any parameters already appended.
 	 */
 	public SupportVectorParams setKernel(String kernel)throws SVMException{
 		if(		kernel.equals("linear") || kernel.equals("polynomial") ||
 				kernel.equals("gaussian") || kernel.equals("matern") ||
 				kernel.equals("laplacian") || kernel.equals("tps") ||
 				kernel.equals("tanh") || kernel.equals("pearson")||
 				kernel.equals("hellinger")) {
 			this.kernel = kernel;
 		}else {
 			throw new SVMException(2415, "trying to set unknown kernel k!");
 		}
 		return this;
 	}
 	
 	/**
 	 * Must follow setKernel("polynomial"). Afterwards the kernel reads, for example,
 	 * "polynomial(2, 1.0, 0.0)", the form the SVM kernel parser reads.
 	 */
 	public SupportVectorParams setPolynomialKernelParams(int degree, double scale, double offset) throws SVMException{
 		// The exact equals check means a second call fails with 2416, because kernel already reads
 		// "polynomial(...)".
 		if(kernel.equals("polynomial")) {
 			this.degree = degree;
 			this.scale = scale;
 			this.offset = offset;
 			kernel = (kernel + "(" + String.valueOf(this.degree) + ", " + String.valueOf(this.scale) + ", " + String.valueOf(this.offset) + ")");
 		}else {
 			throw new SVMException(2416, "polynomial kernel params can only be set when kernel is of type polynomial !");

 		}
		return this;
 	}
 	
 	public SupportVectorParams setGaussianKernelParams(double sigma) throws SVMException {
 		if(kernel.equals("gaussian")) {
 			this.sigma = sigma;
 			// For example, sigma 0.5 gives "gaussian(0.5)".
 			kernel = (kernel + "(" + String.valueOf(this.sigma) + ")");
 		}else {
 			throw new SVMException(2417, "gaussian kernel params can only be set when kernel is of type gaussian !");

 		} 		
 		return this;
 	}
 	
 	public SupportVectorParams setMaternKernelParams(double sigma, double nu) throws SVMException {
 		if(kernel.equals("matern")) {
 			this.sigma = sigma;
 			this.smoothness = nu;
 			// Matern, with sigma 1.0 and nu 1.5, becomes "matern(1.0, 1.5)".
 			kernel = (kernel + "(" + String.valueOf(this.sigma) + ", " + String.valueOf(this.smoothness) + ")");
 		}else {
 			throw new SVMException(2418, "matern kernel params can only be set when kernel is of type matern !");

 		}
 		return this;
 	}
 	
 	public SupportVectorParams setLaplacianKernelParams(double scale) throws SVMException {
 		if(kernel.equals("laplacian")) {
 			this.scale = scale;
 			kernel = (kernel + "(" + String.valueOf(this.scale) + ")");
 		}else {
 			throw new SVMException(2419, "laplacian kernel params can only be set when kernel is of type laplacian !");

 		}		
 		return this;
 	}
 	
 	public SupportVectorParams setTanhKernelParams(double scale, double offset) throws SVMException {
 		if(kernel.equals("tanh")) {
 			this.scale = scale;
 			this.offset = offset;
 			// For example, scale 1.0 and offset 0.0 give "tanh(1.0, 0.0)".
 			kernel = (kernel + "(" + String.valueOf(this.scale) + ", " + String.valueOf(this.offset) + ")");
 		}else {
 			throw new SVMException(2420, "tanh kernel params can only be set when kernel is of type tanh !");
 			
 		} 		
 		return this;
 	}
 	
 	public SupportVectorParams setTpsKernelParams(double sigma) throws SVMException {
 		if(kernel.equals("tps")) {
 			this.sigma = sigma;
 			kernel = (kernel + "(" + String.valueOf(this.sigma) + ")");
 		}else {
 			throw new SVMException(2421, "tps kernel params can only be set when kernel is of type tps !");
 		} 		
 		return this;
 	}
 	
 	public SupportVectorParams setPearsonKernelParams(double sigma, double tailingFactor) throws SVMException {

 		if(kernel.equals("pearson")) {
 			this.sigma = sigma;
 			this.tailingFactor = tailingFactor;
 			// Produces "pearson(sigma, tailingFactor)", with both values written by
 			// String.valueOf.
 			kernel = (kernel + "(" + String.valueOf(this.sigma) + ", " + String.valueOf(this.tailingFactor) + ")"); 			
 		}else {
 			throw new SVMException(2422, "pearson kernel params can only be set when kernel is of type pearson !");
 		} 		
 		return this;
 	}
 
 	public SupportVectorParams setEpochs(int epochs) {
 		this.epochs = epochs;
 		return this;
 	}
 	
 	public SupportVectorParams setSoftMargin(double softMargin) {
 		this.softMargin = softMargin;
 		return this;
 	}
 	
 	public double getTol() {
 		return tol;
 	}
 	
 	public int getEpochs() {
 		return epochs;
 	}
 	
 	public String getKernel() throws SVMException{
 		
 		
 		// A kernel that needs parameters is accepted only once an opening parenthesis shows its
 		// setter ran, so "polynomial(2, 1.0, 0.0)" passes and "polynomial" alone does not.
 		if(		(kernel.contains("gaussian") 	|| kernel.contains("polynomial") ||
 				kernel.contains("matern") 		|| kernel.contains("laplacian") ||
 				kernel.contains("tanh") 		|| kernel.contains("tps") ||
 				kernel.contains("pearson")	)
				&& kernel.contains("(")			) {
 			return kernel;
 		}else {
 	 		// linear and hellinger take no parameters here and are returned bare; anything else
 	 		// throws 2423.
 	 		if(		kernel.equals("linear") || kernel.equals("hellinger")) {
 	 			return kernel;
 	 		}else {
 	 			throw new SVMException(2423, "kernel not set properly. check parameters !");
 	 		}
 
 		} 			
	}
 	
 	public double getSoftMargin() {
 		return softMargin;
 	}
	
}
