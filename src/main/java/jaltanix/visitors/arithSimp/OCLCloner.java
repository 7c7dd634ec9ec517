/*
 * Deep-copies an OCL expression tree with a visitor whose result for each node is that node's
 * copy. A leaf is copied whole with EcoreUtil.copy. For a node with sub-expressions, the base
 * visitor first visits the children and passes their results to a handle method. That method
 * copies the node and then swaps the copied children for those results, so the returned tree is
 * built from what the visitor produced for each child. A subclass can therefore replace any node,
 * as OCLArithSimplifier does for constant arithmetic, and the parent holds the replacement. The
 * environment in _env supplies the UML reflection used for constraint specifications and the OCL
 * factory used by subclasses.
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
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.ocl.Environment;
import org.eclipse.ocl.ecore.CallOperationAction;
import org.eclipse.ocl.ecore.Constraint;
import org.eclipse.ocl.ecore.EcoreEnvironmentFactory;
import org.eclipse.ocl.ecore.SendSignalAction;
import org.eclipse.ocl.expressions.AssociationClassCallExp;
import org.eclipse.ocl.expressions.BooleanLiteralExp;
import org.eclipse.ocl.expressions.CollectionItem;
import org.eclipse.ocl.expressions.CollectionLiteralExp;
import org.eclipse.ocl.expressions.CollectionRange;
import org.eclipse.ocl.expressions.EnumLiteralExp;
import org.eclipse.ocl.expressions.IfExp;
import org.eclipse.ocl.expressions.IntegerLiteralExp;
import org.eclipse.ocl.expressions.InvalidLiteralExp;
import org.eclipse.ocl.expressions.IterateExp;
import org.eclipse.ocl.expressions.IteratorExp;
import org.eclipse.ocl.expressions.LetExp;
import org.eclipse.ocl.expressions.MessageExp;
import org.eclipse.ocl.expressions.NullLiteralExp;
import org.eclipse.ocl.expressions.OCLExpression;
import org.eclipse.ocl.expressions.OperationCallExp;
import org.eclipse.ocl.expressions.PropertyCallExp;
import org.eclipse.ocl.expressions.RealLiteralExp;
import org.eclipse.ocl.expressions.StateExp;
import org.eclipse.ocl.expressions.StringLiteralExp;
import org.eclipse.ocl.expressions.TupleLiteralExp;
import org.eclipse.ocl.expressions.TupleLiteralPart;
import org.eclipse.ocl.expressions.TypeExp;
import org.eclipse.ocl.expressions.UnlimitedNaturalLiteralExp;
import org.eclipse.ocl.expressions.UnspecifiedValueExp;
import org.eclipse.ocl.expressions.Variable;
import org.eclipse.ocl.expressions.VariableExp;
import org.eclipse.ocl.uml.OCL;
import org.eclipse.ocl.utilities.AbstractVisitor;
import org.eclipse.ocl.utilities.ExpressionInOCL;
import org.eclipse.ocl.utilities.UMLReflection;
import org.eclipse.ocl.utilities.Visitable;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.EnumerationLiteral;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.State;
import org.eclipse.uml2.uml.ValueSpecification;

public class OCLCloner<C, O, P, EL, PM, S, COA, SSA, CT>  extends AbstractVisitor<Visitable, C, O, P, EL, PM, S, COA, SSA, CT> {

	/**
	 * Package-visible so that OCLArithSimplifier can reach the OCL factory and standard library;
	 * the constructor sets it once.
	 */
	Environment<?,C,O,P,EL,PM,S,COA,SSA,CT,?,?> _env=null;
	/**
	 * Binds a cloner to a fresh Ecore environment; each call creates a new environment.
	 */
	public static OCLCloner<EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject,CallOperationAction,SendSignalAction,Constraint> getEcoreVersion() {

		Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject,CallOperationAction,SendSignalAction,Constraint, EClass, EObject> auxEnv
				= EcoreEnvironmentFactory.INSTANCE
				.createEnvironment();

		OCLCloner<EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject,CallOperationAction,SendSignalAction,Constraint> res = new OCLCloner<EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject,CallOperationAction,SendSignalAction,Constraint>(
				auxEnv);

		return res;
	}
	
	/**
	 * Builds a cloner over the root environment of a new UML OCL facade.
	 */
	public static OCLCloner<Classifier,Operation,Property,EnumerationLiteral,Parameter,State,CallOperationAction,SendSignalAction,org.eclipse.uml2.uml.Constraint> getUML2Version() {
		OCL umlocl = OCL.newInstance();
		Environment<org.eclipse.uml2.uml.Package,Classifier,Operation,Property,EnumerationLiteral,Parameter,State,org.eclipse.uml2.uml.CallOperationAction,org.eclipse.uml2.uml.SendSignalAction,org.eclipse.uml2.uml.Constraint,org.eclipse.uml2.uml.Class,EObject> auxEnv= umlocl.getEnvironment();
		// The raw cast lets the UML environment, whose action type arguments are the UML classes,
		// stand where the type arguments name the Ecore action classes imported here.
		OCLCloner<Classifier,Operation,Property,EnumerationLiteral,Parameter,State,CallOperationAction,SendSignalAction,org.eclipse.uml2.uml.Constraint> res = new OCLCloner<Classifier,Operation,Property,EnumerationLiteral,Parameter,State,CallOperationAction,SendSignalAction,org.eclipse.uml2.uml.Constraint>((Environment) auxEnv);
		return res;
	}
	
	/**
	 * UML reflection of _env, used by getSpecification to reach a constraint's expression; it is
	 * null when the cloner is built without an environment.
	 */
	private final UMLReflection<?,C,O,P,EL,PM,S,COA,SSA,CT> uml;
	/**
	 * Creates a visitor.
	 * 
	 * @param env
	 *            the OCL environment; its UML reflection is cached when not null
	 */
	protected OCLCloner(Environment<?,C,O,P,EL,PM,S,COA,SSA,CT, ?, ?> env) {
		this._env = env;
		this.uml  =  (env == null) ? null :  env.getUMLReflection();
	}

	/**
	 * Reads the constraint's specification through the cached UML reflection, in either binding.
	 */
	@Override
	protected ExpressionInOCL<C, PM> getSpecification(CT constraint) {
		return uml.getSpecification(constraint);
	}

	/**
	 * A leaf has no sub-expression results to splice in, so the node is copied whole and returned
	 * as its own result.
	 */
	@Override
	public TypeExp<C> visitTypeExp(TypeExp<C> t) {
		TypeExp<C> res = (TypeExp<C>) EcoreUtil.copy(t);
		return res;
	}
	
	
	@Override
	public VariableExp<C, PM> visitVariableExp(VariableExp<C, PM> v) {
		VariableExp<C, PM> res = (VariableExp<C, PM>) EcoreUtil.copy(v);
		return res;
	}
	
	
	@Override
	public StateExp<C, S> visitStateExp(StateExp<C, S> v) {
		StateExp<C, S> res = (StateExp<C, S>) EcoreUtil.copy(v);
		return res;
	}
	
	 
	
	/**
	 * The copy keeps the integer symbol that OCLArithSimplifier reads through getLongSymbol when
	 * folding.
	 */
	@Override
	public  IntegerLiteralExp<C> visitIntegerLiteralExp(IntegerLiteralExp<C> v) {
		IntegerLiteralExp<C> res = (IntegerLiteralExp<C>) EcoreUtil.copy(v);
		return res;
	}
	
	@Override
	public  RealLiteralExp<C> visitRealLiteralExp(RealLiteralExp<C> v) {
		RealLiteralExp<C> res = (RealLiteralExp<C>) EcoreUtil.copy(v);
		return res;
	}
	
	@Override
	public  StringLiteralExp<C> visitStringLiteralExp(StringLiteralExp<C> v) {
		StringLiteralExp<C> res = (StringLiteralExp<C>) EcoreUtil.copy(v);
		return res;
	}
	
	@Override
	public  BooleanLiteralExp<C> visitBooleanLiteralExp(BooleanLiteralExp<C> v) {
		BooleanLiteralExp<C> res = (BooleanLiteralExp<C>) EcoreUtil.copy(v);
		return res;
	}
	
	@Override
	public  NullLiteralExp<C> visitNullLiteralExp(NullLiteralExp<C> v) {
		NullLiteralExp<C> res = (NullLiteralExp<C>) EcoreUtil.copy(v);
		return res;
	}
	
	@Override
	public  InvalidLiteralExp<C> visitInvalidLiteralExp(InvalidLiteralExp<C> v) {
		InvalidLiteralExp<C> res = (InvalidLiteralExp<C>) EcoreUtil.copy(v);
		return res;
	}
	
	@Override
	public  EnumLiteralExp<C, EL> visitEnumLiteralExp(EnumLiteralExp<C, EL> v) {
		EnumLiteralExp<C, EL> res = (EnumLiteralExp<C, EL>) EcoreUtil.copy(v);
		return res;
	}
	
	@Override
	public  UnlimitedNaturalLiteralExp<C> visitUnlimitedNaturalLiteralExp(UnlimitedNaturalLiteralExp<C> v) {
		UnlimitedNaturalLiteralExp<C> res = (UnlimitedNaturalLiteralExp<C>) EcoreUtil.copy(v);
		return res;
	}
	
	@Override
	public  UnspecifiedValueExp<C> visitUnspecifiedValueExp(UnspecifiedValueExp<C> v) {
		UnspecifiedValueExp<C> res = (UnspecifiedValueExp<C>) EcoreUtil.copy(v);
		return res;
	}
	
	
	@Override
	protected Visitable handleAssociationClassCallExp(
				AssociationClassCallExp<C, P> callExp, Visitable sourceResult,
				List<Visitable> qualifierResults) {
		// Copying the call also copies its old source and qualifiers; those copies are then
		// replaced by the visited results, with the qualifiers kept in order.
		AssociationClassCallExp<C, P> res = (AssociationClassCallExp<C, P>) EcoreUtil.copy(callExp);
		res.setSource((OCLExpression<C>) sourceResult);
		// Clearing first keeps the old qualifier copies from staying beside the new ones.
		res.getQualifier().clear();
		for (Visitable oq : qualifierResults) {
			res.getQualifier().add((OCLExpression<C>) oq);	
		}
		return res;
	}
	@Override
	protected Visitable handleCollectionItem(CollectionItem<C> item, Visitable itemResult) {
		// An item node wraps one expression, so only that expression is replaced.
		CollectionItem<C> res = (CollectionItem<C>) EcoreUtil.copy(item);
		res.setItem((OCLExpression<C>) itemResult);
		return res;
	}
	
	@Override
	protected Visitable handleCollectionLiteralExp(
			CollectionLiteralExp<C> literalExp, List<Visitable> partResults) {
		CollectionLiteralExp<C> res= (CollectionLiteralExp<C>) EcoreUtil.copy(literalExp);
		// The parts list is emptied and refilled from partResults in visiting order; the raw List
		// lets the Visitable results go into the typed parts list without a cast per element.
		res.getPart().clear();
		res.getPart().addAll((List) partResults);
		return res;
	}
	
	
	@Override
	protected Visitable handleCollectionRange(CollectionRange<C> range,
			Visitable firstResult, Visitable lastResult) {
		// Both bounds of a range such as 1..n are swapped for their visited results.
		CollectionRange<C> res = (CollectionRange<C>) EcoreUtil.copy(range);
		res.setFirst((OCLExpression<C>) firstResult);
		res.setLast((OCLExpression<C>) lastResult);
		return res;
	}
	
	@Override
	protected Visitable handleConstraint(CT constraint, Visitable specificationResult) {
		// The copy is taken through EObject because CT has no bound. The branch follows the
		// runtime type of the constraint: an Ecore constraint takes an ExpressionInOCL
		// specification, and a UML constraint takes a ValueSpecification. A specification of
		// another type throws ClassCastException. A constraint is not Visitable, so the result is
		// the copied specification: its eContainer() is the copied constraint.
		CT res=(CT) EcoreUtil.copy((EObject) constraint);
		if (constraint instanceof Constraint) {
			Constraint ct=(Constraint) res;
			ct.setSpecification((ExpressionInOCL) specificationResult);
		} 
		if (constraint instanceof org.eclipse.uml2.uml.Constraint) {
			org.eclipse.uml2.uml.Constraint ct=(org.eclipse.uml2.uml.Constraint) res;
			ct.setSpecification((ValueSpecification) specificationResult);
		}
		return specificationResult;
	}
	
	@Override
	protected Visitable handleExpressionInOCL(
			ExpressionInOCL<C, PM> expression,
			Visitable contextResult,
			Visitable resultResult, List<Visitable> parameterResults,
			Visitable bodyResult) {
		// The body and the context and result variables are replaced by their visited copies, so a
		// variable with an init expression arrives already rebuilt by handleVariable.
		ExpressionInOCL<C, PM> res = (ExpressionInOCL<C, PM>) EcoreUtil.copy(expression);
		res.setBodyExpression((OCLExpression<C>) bodyResult);
		res.setContextVariable((Variable<C, PM>) contextResult);
		res.setResultVariable((Variable<C, PM>) resultResult);
		return res;
	}
	
	@Override
	protected Visitable handleIfExp(IfExp<C> ifExp,
			Visitable conditionResult, Visitable thenResult, Visitable elseResult) {
		// Condition, then and else are each replaced, so with OCLArithSimplifier a condition 1 + 1
		// = 2 arrives here as 2 = 2.
		IfExp<C> res = (IfExp<C>) EcoreUtil.copy(ifExp);
		res.setCondition((OCLExpression<C>) conditionResult);
		res.setThenExpression((OCLExpression<C>) thenResult);
		res.setElseExpression((OCLExpression<C>) elseResult);
		return res;
	}
	
	
	@Override
	protected Visitable handleIterateExp(IterateExp<C, PM> callExp, Visitable sourceResult,
			List<Visitable> variableResults,Visitable resultResult, Visitable bodyResult) {
		// The result variable, which holds the accumulator, and the iterators are replaced as
		// well; the iterators keep their original order.
		IterateExp<C, PM> res = (IterateExp<C, PM>) EcoreUtil.copy(callExp);
		res.setSource((OCLExpression<C>) sourceResult);
		res.setBody((OCLExpression<C>) bodyResult);
		res.setResult((Variable<C, PM>) resultResult);
		res.getIterator().clear();
		for (Visitable v : variableResults) {
			res.getIterator().add((Variable<C,PM>) v);
		}
		return res;
	}
	
	
	@Override
	protected Visitable handleIteratorExp(IteratorExp<C, PM> callExp, Visitable sourceResult,
			List<Visitable> variableResults, Visitable bodyResult) {
		// Same as iterate without an accumulator: source, body and iterator variables are
		// replaced.
		IteratorExp<C, PM> res = (IteratorExp<C, PM>) EcoreUtil.copy(callExp);
		res.setSource((OCLExpression<C>) sourceResult);
		res.setBody((OCLExpression<C>) bodyResult);
		res.getIterator().clear();
		for (Visitable v : variableResults) {
			res.getIterator().add((Variable<C,PM>) v);
		}
		return res;
	}
	
	@Override
	protected Visitable handleLetExp(LetExp<C, PM> letExp, Visitable variableResult,
			Visitable inResult) {
		// The let variable's copy comes from handleVariable, so its init expression is already
		// rebuilt when it is set here.
		LetExp<C, PM> res = (LetExp<C, PM>) EcoreUtil.copy(letExp);
		res.setVariable((Variable<C, PM>) variableResult);
		res.setIn((OCLExpression<C>) inResult);
		return res;
	}
	@Override
	protected Visitable handleMessageExp(
			MessageExp<C,COA,SSA> messageExp, Visitable targetResult,
			List<Visitable> argumentResults) {
		// Target and arguments are replaced; the arguments are cleared and refilled in order, as
		// for operation calls.
		MessageExp<C,COA,SSA> res = (MessageExp<C,COA,SSA>) EcoreUtil.copy(messageExp);
		res.setTarget((OCLExpression<C>) targetResult);
		res.getArgument().clear();
		res.getArgument().addAll((List) argumentResults);
		return res;
	}
	
	
	@Override
	protected Visitable handleOperationCallExp(OperationCallExp<C,O> callExp, Visitable sourceResult,
			List<Visitable> argumentResults) {
		// The plain copy for operation calls. OCLArithSimplifier calls this for every call it does
		// not fold, so the source and arguments here may already be folded literals.
		OperationCallExp<C,O> res = (OperationCallExp<C,O>) EcoreUtil.copy(callExp);
		res.setSource((OCLExpression<C>) sourceResult);
		res.getArgument().clear();
		res.getArgument().addAll((List) argumentResults);
		return res;
	}
	
	
	@Override
	protected Visitable handlePropertyCallExp(PropertyCallExp<C, P> callExp, Visitable sourceResult,
			List<Visitable> qualifierResults) {
		// Source and qualifiers are replaced; the qualifier list is cleared first so that only the
		// visited results remain.
		PropertyCallExp<C, P> res = (PropertyCallExp<C, P>) EcoreUtil.copy(callExp);
		res.setSource((OCLExpression<C>) sourceResult);
		res.getQualifier().clear();
		res.getQualifier().addAll((List) qualifierResults);
		return res;
	}

	@Override
	protected Visitable handleTupleLiteralExp(TupleLiteralExp<C, P> literalExp, List<Visitable> partResults) {
		// Tuple parts are rebuilt by handleTupleLiteralPart and added back in order.
		TupleLiteralExp<C, P> res = (TupleLiteralExp<C, P>) EcoreUtil.copy(literalExp);
		res.getPart().clear();
		res.getPart().addAll((List) partResults);
		return res;
	}
	@Override
	protected Visitable handleTupleLiteralPart(
			TupleLiteralPart<C, P> part, Visitable valueResult) {
		// Only the part's value is replaced by its visited result.
		TupleLiteralPart<C, P> res = (TupleLiteralPart<C, P>) EcoreUtil.copy(part);
		res.setValue((OCLExpression<C>) valueResult);
		return res;
	}
	@Override
	protected Visitable handleVariable(Variable<C, PM> variable, Visitable initResult) {
		// Each variable visited, whether a let, iterator, context or result variable, returns a
		// copy with its init expression replaced, which the handle methods above then place in
		// their copies.
		Variable<C, PM> res = (Variable<C, PM>) EcoreUtil.copy(variable);
		res.setInitExpression((OCLExpression<C>) initResult);
		return res;
	}
}
