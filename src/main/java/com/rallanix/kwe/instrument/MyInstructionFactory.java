/*
 * Extends the BCEL InstructionFactory with short builders for plain instructions and with
 * label-based branch builders. A branch builder looks its label up in tagList, a label-to-handle
 * map shared with the caller. If the handle is known, it returns a real branch. If not, it returns
 * a PlaceholderBranchInstruction holding the opcode, a type code and the label. Once the caller
 * has recorded every target handle in tagList, fixUnresolvedReferences walks the instruction list
 * and swaps each placeholder for the real branch. Forward references therefore work only if that
 * fix-up runs last.
 */
package com.rallanix.kwe.instrument;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.bcel.Constants;
import org.apache.bcel.generic.ACONST_NULL;
import org.apache.bcel.generic.ALOAD;
import org.apache.bcel.generic.ASTORE;
import org.apache.bcel.generic.ATHROW;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.GOTO;
import org.apache.bcel.generic.ICONST;
import org.apache.bcel.generic.IFEQ;
import org.apache.bcel.generic.IFNONNULL;
import org.apache.bcel.generic.IFNULL;
import org.apache.bcel.generic.IF_ICMPEQ;
import org.apache.bcel.generic.IF_ICMPGE;
import org.apache.bcel.generic.IF_ICMPGT;
import org.apache.bcel.generic.IF_ICMPLE;
import org.apache.bcel.generic.IF_ICMPLT;
import org.apache.bcel.generic.IF_ICMPNE;
import org.apache.bcel.generic.ILOAD;
import org.apache.bcel.generic.ISTORE;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.JSR;
import org.apache.bcel.generic.LDC;
import org.apache.bcel.generic.NOP;
import org.apache.bcel.generic.POP;
import org.apache.bcel.generic.RET;
import org.apache.bcel.generic.Type;

public class	MyInstructionFactory
extends InstructionFactory
{
	/**
	 * Values must be InstructionHandle objects, since every branch builder casts them. A label
	 * added after a branch was built is picked up only by fixUnresolvedReferences.
	 */
	public HashMap tagList;
	
	public	MyInstructionFactory(ConstantPoolGen _ConstantPool, HashMap _tagList)
	{
		super(_ConstantPool);
		tagList = _tagList;
	}
	
	public ACONST_NULL createAconst_Null()
	{
		return new ACONST_NULL();
	}

	public	ALOAD	createALoad(int _index)
	{
		return	new ALOAD(_index);
	}

	public ASTORE	createAStore(int _index)
	{
		return	new ASTORE(_index);
	}
	
	public	ATHROW	createAThrow()
	{
		return	new ATHROW();
	}

	public	ICONST	createIConst(int _index)
	{
		return	new ICONST(_index);
	}

	public	ILOAD	createILoad(int _index)
	{
		return	new ILOAD(_index);
	}

	/**
	 * Splits a JVM descriptor into argument and return types. For example,
	 * "(Ljava/lang/String;I)V" gives arguments String and int and return type void.
	 */
	public	InvokeInstruction	createInvokeStatic(String	_ClassName,	String	_MethodName, String _Signature)
	{
		Type[] ArgumentTypes = Type.getArgumentTypes(_Signature);
		Type ReturnType = Type.getReturnType(_Signature);
		return createInvoke(_ClassName,_MethodName,ReturnType,ArgumentTypes, Constants.INVOKESTATIC);
	}

	/**
	 * Same descriptor parsing as createInvokeStatic, but emits INVOKEVIRTUAL.
	 */
	public	InvokeInstruction	createInvokeVirtual(String	_ClassName,	String	_MethodName, String _Signature)
	{
		Type[] ArgumentTypes = Type.getArgumentTypes(_Signature);
		Type ReturnType = Type.getReturnType(_Signature);
	return createInvoke(_ClassName,_MethodName,ReturnType,ArgumentTypes, Constants.INVOKEVIRTUAL);
	}

	public	ISTORE	createIStore(int _index)
	{
		return		new ISTORE(_index);
	}

	/**
	 * Reuses an existing string entry when lookupString finds one (it returns -1 otherwise), so
	 * repeated strings share a single constant-pool slot.
	 */
	public	LDC	createLDC(String _Str)
	{
		ConstantPoolGen CP = getConstantPool();

		int	indexOfNewString = CP.lookupString(_Str);
		if	(indexOfNewString == -1)
		{
			indexOfNewString	= CP.addString(_Str);
		}

		return	new LDC(indexOfNewString);
	}

	public	NOP	createNop()
	{
		return	new NOP();
	}

	public RET createRet(int _index)
	{
		return	new RET(_index);
	}

	public POP createPop()
	{
		return	new POP();
	}
	
	/**
	 * Run this after every label target has been stored in tagList. Each placeholder is replaced
	 * in place on its own handle, so handles held elsewhere still point at the same position. A
	 * label still missing from tagList just yields a fresh placeholder, and handles that are not
	 * placeholders are left unchanged.
	 */
	public void	fixUnresolvedReferences(InstructionList _IL)
	{
		Iterator	InstIter = _IL.iterator();
		while	(InstIter.hasNext())
		{
			InstructionHandle	Handle	= (InstructionHandle)	InstIter.next();
			Instruction	NextInstr	= Handle.getInstruction();
			if	(NextInstr	instanceof	PlaceholderBranchInstruction)
			{
				PlaceholderBranchInstruction	PHI	=	(PlaceholderBranchInstruction)	NextInstr;
				switch	(PHI.getType())
				{
					case	PlaceholderBranchInstruction.TYPE_GOTO	:
						Handle.setInstruction(createGoTo(PHI.getLabel()));
						break;
					case	PlaceholderBranchInstruction.TYPE_IFEQ	:
						Handle.setInstruction(createIFEQ(PHI.getLabel()));
						break;
					case	PlaceholderBranchInstruction.TYPE_JSR	:
						Handle.setInstruction(createJsr(PHI.getLabel()));
						break;
					case	PlaceholderBranchInstruction.TYPE_IF_ICMPEQ	:
						Handle.setInstruction(createIFICMP(PHI.getLabel(),Constants.IF_ICMPEQ));
						break;
					case	PlaceholderBranchInstruction.TYPE_IF_ICMPNE	:
						Handle.setInstruction(createIFICMP(PHI.getLabel(),Constants.IF_ICMPNE));
						break;
					case	PlaceholderBranchInstruction.TYPE_IF_ICMPLT	:
						Handle.setInstruction(createIFICMP(PHI.getLabel(),Constants.IF_ICMPLT));
						break;
					case	PlaceholderBranchInstruction.TYPE_IF_ICMPGE	:
						Handle.setInstruction(createIFICMP(PHI.getLabel(),Constants.IF_ICMPGE));
						break;
					case	PlaceholderBranchInstruction.TYPE_IF_ICMPGT	:
						Handle.setInstruction(createIFICMP(PHI.getLabel(),Constants.IF_ICMPGT));
						break;
					case	PlaceholderBranchInstruction.TYPE_IF_ICMPLE	:
						Handle.setInstruction(createIFICMP(PHI.getLabel(),Constants.IF_ICMPLE));
						break;
					// IFNULL and IFNONNULL also go through createIFICMP, which handles those two
					// opcodes alongside the integer compares.
					case	PlaceholderBranchInstruction.TYPE_IF_NULL	:
						Handle.setInstruction(createIFICMP(PHI.getLabel(),Constants.IFNULL));
						break;
					case	PlaceholderBranchInstruction.TYPE_IF_NONNULL	:
						Handle.setInstruction(createIFICMP(PHI.getLabel(),Constants.IFNONNULL));
						break;
				}
			}
		}
	}

	/**
	 * Returns a real GOTO when the label's handle is already known; otherwise it returns a
	 * placeholder to be resolved later.
	 */
	public	BranchInstruction	createGoTo(String	_label)
	{
		BranchInstruction	iReturn	= null;
                InstructionHandle TheInstruction = (InstructionHandle)tagList.get(_label);

		if (TheInstruction == null)
			iReturn	= new	PlaceholderBranchInstruction(Constants.GOTO,	PlaceholderBranchInstruction.TYPE_GOTO,	_label);
		else
			iReturn	= new	GOTO(TheInstruction);
		return	iReturn;
	}

	/**
	 * Follows the same lookup-or-placeholder rule as createGoTo.
	 */
	public	BranchInstruction	createIFEQ(String	_label)
	{
		BranchInstruction	iReturn	= null;
                InstructionHandle TheInstruction = (InstructionHandle)tagList.get(_label);

		if (TheInstruction == null)
			iReturn	= new	PlaceholderBranchInstruction(Constants.IFEQ,	PlaceholderBranchInstruction.TYPE_IFEQ,	_label);
		else
			iReturn	= new	IFEQ(TheInstruction);		return	iReturn;
	}

	/**
	 * Follows the same lookup-or-placeholder rule as createGoTo, producing JSR.
	 */
	public	BranchInstruction	createJsr(String	_label)
	{
		BranchInstruction	iReturn	= null;
                InstructionHandle TheInstruction = (InstructionHandle)tagList.get(_label);

		if (TheInstruction == null)
			iReturn	= new	PlaceholderBranchInstruction(Constants.JSR,	PlaceholderBranchInstruction.TYPE_JSR,	_label);
		else
			iReturn	= new	JSR(TheInstruction);
		return	iReturn;
	}

	/**
	 * Handles the six IF_ICMP opcodes plus IFNULL and IFNONNULL. When unresolved, the opcode maps
	 * to the matching placeholder type code, which stays 0 for any other opcode. When resolved,
	 * any other opcode leaves the result null.
	 */
	public	BranchInstruction	createIFICMP(String	_label, short _OpCode)
	{
		BranchInstruction	iReturn	= null;
                InstructionHandle TheInstruction = (InstructionHandle)tagList.get(_label);

		if (TheInstruction == null)
		{
			short	Type=0;
			switch	(_OpCode)
			{
				case	Constants.IF_ICMPEQ	:
					Type = PlaceholderBranchInstruction.TYPE_IF_ICMPEQ;
					break;
				case	Constants.IF_ICMPNE	:
					Type = PlaceholderBranchInstruction.TYPE_IF_ICMPNE;
					break;
				case	Constants.IF_ICMPLT	:
					Type = PlaceholderBranchInstruction.TYPE_IF_ICMPLT;
					break;
				case	Constants.IF_ICMPGE	:
					Type = PlaceholderBranchInstruction.TYPE_IF_ICMPGE;
					break;
				case	Constants.IF_ICMPGT	:
					Type = PlaceholderBranchInstruction.TYPE_IF_ICMPGT;
					break;
				case	Constants.IF_ICMPLE	:
					Type = PlaceholderBranchInstruction.TYPE_IF_ICMPLE;
					break;
				case	Constants.IFNULL	:
					Type = PlaceholderBranchInstruction.TYPE_IF_NULL;
					break;
				case	Constants.IFNONNULL	:
					Type = PlaceholderBranchInstruction.TYPE_IF_NONNULL;
					break;
			}
			iReturn	= new	PlaceholderBranchInstruction(_OpCode,	Type,	_label);
		}
		else
		{
			switch (_OpCode)
			{
				case	Constants.IF_ICMPEQ	:
					iReturn	= new	IF_ICMPEQ(TheInstruction);
				break;
				case	Constants.IF_ICMPNE	:
					iReturn	= new	IF_ICMPNE(TheInstruction);
				break;
				case	Constants.IF_ICMPLT	:
					iReturn	= new	IF_ICMPLT(TheInstruction);
				break;
				case	Constants.IF_ICMPGE	:
					iReturn	= new	IF_ICMPGE(TheInstruction);
				break;
				case	Constants.IF_ICMPGT	:
					iReturn	= new	IF_ICMPGT(TheInstruction);
				break;
				case	Constants.IF_ICMPLE	:
					iReturn	= new	IF_ICMPLE(TheInstruction);
				break;
				case	Constants.IFNULL	:
					iReturn	= new	IFNULL(TheInstruction);
				break;
				case	Constants.IFNONNULL	:
					iReturn	= new	IFNONNULL(TheInstruction);
				break;
			}
		}
		return	iReturn;
	}
}
