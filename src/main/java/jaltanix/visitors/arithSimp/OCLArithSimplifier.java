/*
 * Folds constant arithmetic while cloning an OCL expression tree. For +, -, *, / and div whose
 * rebuilt source and first argument are both numeric literals, the call is replaced by one literal
 * holding the result; every other node is copied by OCLCloner. The base visitor rebuilds source
 * and arguments before handleOperationCallExp sees them, so folding runs bottom up: (1 + 2) * 3
 * first becomes 3 * 3 and then 9. Two integer literals are folded in long arithmetic by
 * simplifyInteger, and a pair with a non-integer literal is widened to double and folded by
 * simplifyDouble. The static factories bind the simplifier to an Ecore or a UML OCL environment,
 * whose factory builds the new literals.
 */
package jaltanix.visitors.arithSimp;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EParameter;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.ocl.Environment;
import org.eclipse.ocl.ecore.CallOperationAction;
import org.eclipse.ocl.ecore.Constraint;
import org.eclipse.ocl.ecore.EcoreEnvironmentFactory;
import org.eclipse.ocl.ecore.SendSignalAction;
import org.eclipse.ocl.expressions.IntegerLiteralExp;
import org.eclipse.ocl.expressions.InvalidLiteralExp;
import org.eclipse.ocl.expressions.NumericLiteralExp;
import org.eclipse.ocl.expressions.OCLExpression;
import org.eclipse.ocl.expressions.OperationCallExp;
import org.eclipse.ocl.expressions.RealLiteralExp;
import org.eclipse.ocl.uml.OCL;
import org.eclipse.ocl.utilities.PredefinedType;
import org.eclipse.ocl.utilities.Visitable;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.EnumerationLiteral;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.State;

public class OCLArithSimplifier<C, O, P, EL, PM, S, COA, SSA, CT> extends
		OCLCloner<C, O, P, EL, PM, S, COA, SSA, CT>  {

	/**
	 * Passes the raw environment to OCLCloner, which keeps it in _env for the factory and
	 * standard-library calls made below.
	 */
	protected OCLArithSimplifier(Environment env) {
		super(env);
	 
	}
	/**
	 * Builds a simplifier over a fresh Ecore environment from EcoreEnvironmentFactory; each call
	 * creates its own environment.
	 */
	public static OCLArithSimplifier<EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint> getEcoreVersion_2() {

		Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> auxEnv
				= EcoreEnvironmentFactory.INSTANCE
				.createEnvironment();

		OCLArithSimplifier<EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject,CallOperationAction,SendSignalAction,Constraint> res = new OCLArithSimplifier<EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject,CallOperationAction,SendSignalAction,Constraint>(
				auxEnv);

		return res;
	}
	
	/**
	 * Builds a simplifier over the root environment of a new UML OCL facade. That environment's
	 * action types are the UML ones, while the type arguments name the Ecore action classes; the
	 * raw constructor parameter accepts it anyway.
	 */
	public static OCLArithSimplifier<Classifier,Operation,Property,EnumerationLiteral,Parameter,State,CallOperationAction,SendSignalAction,org.eclipse.uml2.uml.Constraint> getUML2Version_2() {
		OCL umlocl = OCL.newInstance();
		Environment<org.eclipse.uml2.uml.Package,Classifier,Operation,Property,EnumerationLiteral,Parameter,State,org.eclipse.uml2.uml.CallOperationAction,org.eclipse.uml2.uml.SendSignalAction,org.eclipse.uml2.uml.Constraint,org.eclipse.uml2.uml.Class,EObject> auxEnv= umlocl.getEnvironment();
		OCLArithSimplifier<Classifier,Operation,Property,EnumerationLiteral,Parameter,State,CallOperationAction,SendSignalAction,org.eclipse.uml2.uml.Constraint> res = new OCLArithSimplifier<Classifier,Operation,Property,EnumerationLiteral,Parameter,State,CallOperationAction,SendSignalAction,org.eclipse.uml2.uml.Constraint>(auxEnv);
		return res;
	}
	
	@Override
	protected Visitable handleOperationCallExp(
			OperationCallExp<C,O> callExp,
			Visitable sourceResult,
			List<Visitable> argumentResults) {
		int opcode = callExp.getOperationCode();	
		// unary operations (e.g. negation) carry no argument and are only cloned
		if ( ! isArithmeticOp(callExp) || argumentResults.isEmpty()) {
			return super.handleOperationCallExp(callExp, sourceResult, argumentResults);
		}
		// The children were rebuilt by this visitor, so they are OCL expressions, and a constant
		// child is already folded; only the first argument is used because each folded operation
		// is binary.
		OCLExpression<C> newSource=(OCLExpression<C>) sourceResult;
		OCLExpression<C> newArg=(OCLExpression<C>) argumentResults.get(0);
		// Anything other than two numeric literals, such as 1 + x, falls through to the plain copy
		// at the end.
		if (newSource instanceof NumericLiteralExp<?> && newArg instanceof NumericLiteralExp<?>) {
			if (newSource instanceof IntegerLiteralExp<?> && newArg instanceof IntegerLiteralExp<?> ) {
				Long intSource=((IntegerLiteralExp<C>) newSource).getLongSymbol();
				Long intArg=((IntegerLiteralExp<C>) newArg).getLongSymbol();
				// The result takes the type of the source literal; simplifyInteger switches to
				// Real when the operation is /.
				OCLExpression<C> res=simplifyInteger(opcode,intSource,intArg,((IntegerLiteralExp<C>) newSource).getType());
				return res;
			}
			//just casting everything to doubles
			else {
				// In a mixed or real pair the type comes from a real operand, and from the
				// argument when both are real, so 1 + 2.5 yields 3.5 typed like 2.5.
				Double dSource=null;
				Double dArg=null;
				C type=null;
				if (newSource instanceof IntegerLiteralExp<?>) {
					dSource=((IntegerLiteralExp<C>) newSource).getLongSymbol().doubleValue();
				} else {
					dSource=((RealLiteralExp<C>) newSource).getRealSymbol().doubleValue();
					type=((RealLiteralExp<C>) newSource).getType();
				}
				if (newArg instanceof IntegerLiteralExp<?>) {
					dArg=((IntegerLiteralExp<C>) newArg).getLongSymbol().doubleValue();
				} else {
					dArg=((RealLiteralExp<C>) newArg).getRealSymbol().doubleValue();
					type=((RealLiteralExp<C>) newArg).getType();
				}
				OCLExpression<C> res=simplifyDouble(opcode,dSource,dArg,type);
				return res;
			}
			
		}
		
		return super.handleOperationCallExp(callExp, sourceResult, argumentResults);
	}
	/**
	 * Folds operands already widened to double. PLUS, MINUS and TIMES fill one RealLiteralExp, and any
	 * other opcode reaching here divides.
	 */
	private OCLExpression<C> simplifyDouble(int opcode, Double source, Double arg, C type) {
		// The literal is created up front and filled by the switch; on a zero divisor it is
		// dropped in favour of an InvalidLiteralExp.
		RealLiteralExp<C> res= _env.getOCLFactory().createRealLiteralExp();
		if (opcode==PredefinedType.PLUS || opcode==PredefinedType.MINUS || opcode==PredefinedType.TIMES) { 
			switch (opcode) {
			case PredefinedType.PLUS:
				res.setRealSymbol(source+arg);
				break;
			case PredefinedType.MINUS:
				res.setRealSymbol(source-arg);
				break;
			case PredefinedType.TIMES:
				res.setRealSymbol(source*arg);
				break;
	
			}
			res.setType(type);
		} else {
			double num=((double) source);
			double denom=((double) arg);
			// A zero divisor becomes null so that the single null test below picks the invalid
			// result; 5.0 / 0.0 therefore folds to invalid, not to Infinity.
			Double d=(denom == 0.0) ? null : num / denom;
			if (d == null) {
				InvalidLiteralExp<C> re = _env.getOCLFactory().createInvalidLiteralExp();
				return re;
			} else {
				
	
				res.setRealSymbol(d);
				res.setType(type);
				return res;
			}	
		}
		return res;
	}

	/**
	 * Folds two integer literals. PLUS, MINUS and TIMES add, subtract and multiply in long arithmetic,
	 * as OCL evaluates them, so Integer.MAX_VALUE + 1 gives 2147483648. A zero divisor gives
	 * an InvalidLiteralExp instead of throwing.
	 */
	private OCLExpression<C> simplifyInteger(int opcode, long intSource, long intArg, C type) {
		if (opcode==PredefinedType.PLUS || opcode==PredefinedType.MINUS || opcode==PredefinedType.TIMES) { 
			IntegerLiteralExp<C> res= _env.getOCLFactory().createIntegerLiteralExp();
			switch (opcode) {
			case PredefinedType.PLUS:
				res.setLongSymbol(intSource+intArg);
				break;
			case PredefinedType.MINUS:
				res.setLongSymbol(intSource-intArg);
				break;
			case PredefinedType.TIMES:
				res.setLongSymbol(intSource*intArg);
				break;
			}
			res.setType(type);
			return res;
		} 
		else {
			// DIVIDE and DIV both test the divisor as a double first, so 7 / 0 and 7 div 0 both
			// fold to an InvalidLiteralExp, returned without a type being set here.
			double num=((double) intSource);
			double denom=((double) intArg);
			Double d=(denom == 0.0) ? null : num / denom;
			if (d == null) {
				InvalidLiteralExp<C> re = _env.getOCLFactory().createInvalidLiteralExp();
				return re;
			} else 
				// DIVIDE gives a real quotient
				if (opcode==PredefinedType.DIVIDE) {
					// 7 / 2 yields the real literal 3.5, typed by the standard library's Real
					// rather than by the integer operand's type.
					RealLiteralExp<C> rle=_env.getOCLFactory().createRealLiteralExp();
					rle.setRealSymbol(d);
					rle.setType(_env.getOCLStandardLibrary().getReal());
					return rle;
				}
				else {
					// DIV gives an integer quotient
					if (opcode==PredefinedType.DIV){
						IntegerLiteralExp<C> res= _env.getOCLFactory().createIntegerLiteralExp();
						// Long division truncates toward zero, so 7 and 2 give 3 and -7 and 2 give
						// -3. The zero check above keeps this from throwing ArithmeticException.
						res.setLongSymbol(intSource/intArg);
						res.setType(type);
						return res;
					} else {
						return null;
					}

			}	
		}
		
	}
	/**
	 * Decides whether a call is folded at all; every other operation is only copied.
	 */
	private boolean isArithmeticOp(OperationCallExp<C, O> oc) {
		int opcode=oc.getOperationCode();
		return (opcode==PredefinedType.PLUS|| opcode==PredefinedType.MINUS|| opcode==PredefinedType.TIMES|| opcode==PredefinedType.DIVIDE|| opcode==PredefinedType.DIV);
	}
	
	/**
	 * Hides OCLCloner.getEcoreVersion, so the class named in the call decides whether a simplifier
	 * or a plain cloner comes back; the raw return type drops the type arguments.
	 */
	public static OCLCloner getEcoreVersion() {
		return getEcoreVersion_2();
	}
	
	/**
	 * Same hiding for the UML binding, returning the simplifier built by getUML2Version_2.
	 */
	public static OCLCloner getUML2Version() {
		return getUML2Version_2();
	} 
}
