/*
 * Holds one row of the linear system, read as variable = constant + Σ coefficient·term, or 0 =
 * constant + Σ while no variable is set, with terms in a RowVariables store. The createRow methods
 * fill a fresh row from an inequality with a margin, and setVariable solves the row for one of its
 * terms. updateFromRow and updateFromFinalVariable substitute a defining row or a known value;
 * when that leaves no terms the row marks itself done and sets system.needsSolving. findPivot
 * picks a pivot among negative slack or error terms.
 */
package solver.linear;

import java.util.ArrayList;

public class ArrayRow implements LinearSystem.Row {
   
   public SolverVariable variable = null;
   public float constant = 0.0F;
   public final ArrayList<SolverVariable> variables = new ArrayList();
   public boolean done = false;
   /**
    * The FetchContinuation constructor sets this to an ArrayLinkedVariables; the no-argument
    * constructor leaves it null, so it must be assigned before any term is read or written.
    */
   public RowVariables rowVariables;

   public ArrayRow() {
      this.variable = null;
      this.constant = 0.0F;
      this.done = false;
   }

   @Override
   public SolverVariable pickPivot(boolean[] excludes) {
      return this.findPivot(excludes, (SolverVariable)null);
   }

   public final void addSingleError(LinearSystem system, int error) {
      // Adds the variables returned by two separate createErrorVariable calls, with coefficients
      // +1 and -1.
      this.rowVariables.put(system.createErrorVariable(error), (float)1);
      this.rowVariables.put(system.createErrorVariable(error), (float)-1);
   }

   public boolean isEmpty() {
      return this.variable == null && this.constant == 0.0F && this.rowVariables.size() == 0;
   }

   public final SolverVariable findPivot(boolean[] unrestricted, SolverVariable v) {
      SolverVariable pivot = null;
      float valueMin = 0.0F;
      int size = this.rowVariables.size();

      for(int i = 0; i < size; ++i) {
         float value = this.rowVariables.getVariableValue(i);
         // Only negative coefficients count: among slack and error terms that are not excluded and
         // not v, the most negative wins, e.g. slack -1 and error -3 pick the error term. Ties
         // keep the earlier term, and no candidate gives null.
         if (value < 0.0F) {
            SolverVariable pv = this.rowVariables.getVariable(i);
            if ((unrestricted == null || !unrestricted[pv.id]) && pv != v) {
               SolverVariable.Type type = pv.type;
               if ((type == SolverVariable.Type.SLACK || type == SolverVariable.Type.ERROR) && value < valueMin) {
                  valueMin = value;
                  pivot = pv;
               }
            }
         }
      }

      return pivot;
   }

   public final void createRowGreaterThan(SolverVariable A, SolverVariable B, SolverVariable slack, int margin) {
      boolean addSlack = false;
      // A zero margin leaves the constant at 0 and takes the non-negated branch.
      if (margin != 0) {
         if (margin < 0) {
            margin *= -1;
            addSlack = true;
         }

         this.constant = (float)margin;
      }

      // Margin 5 gives 0 = 5 - A + B + slack, i.e. A - B = 5 + slack; margin -5 gives 0 = 5 + A -
      // B - slack, i.e. A - B = slack - 5.
      if (addSlack) {
         this.rowVariables.put(A, (float)1);
         this.rowVariables.put(B, (float)-1);
         this.rowVariables.put(slack, (float)-1);
      } else {
         this.rowVariables.put(A, (float)-1);
         this.rowVariables.put(B, (float)1);
         this.rowVariables.put(slack, (float)1);
      }

   }

   public final void createRowLowerThan(SolverVariable A, SolverVariable B, SolverVariable slack, int margin) {
      boolean negate = false;
      if (margin != 0) {
         if (margin < 0) {
            margin *= -1;
            negate = true;
         }

         this.constant = (float)margin;
      }

      // Margin 5 gives A - B = 5 - slack; margin -5 gives A - B = -5 - slack.
      if (negate) {
         this.rowVariables.put(A, (float)1);
         this.rowVariables.put(B, (float)-1);
         this.rowVariables.put(slack, (float)1);
      } else {
         this.rowVariables.put(A, (float)-1);
         this.rowVariables.put(B, (float)1);
         this.rowVariables.put(slack, (float)-1);
      }

   }

   public final void updateFromFinalVariable(LinearSystem system, SolverVariable v, boolean removeFromDefinition) {
      // Only restricted variables are folded in; e.g. a term 3·v with v.value 2 adds 6 to the
      // constant and drops v.
      if (v.restricted) {
         float amount = this.rowVariables.get(v);
         this.constant += amount * v.value;
         this.rowVariables.remove(v, removeFromDefinition);
         if (removeFromDefinition) {
            v.removeFromRow(this);
         }

         // Unlike updateFromRow, this marks the row done even when it has no variable.
         if (this.rowVariables.size() == 0) {
            this.done = true;
            system.needsSolving = true;
         }

      }
   }

   public void updateFromRow(LinearSystem system, ArrayRow definition, boolean removeFromDefinition) {
      // value is this row's former coefficient of definition.variable, so the definition's
      // constant is scaled by it just as its terms were.
      float value = this.rowVariables.addRow(definition, removeFromDefinition);
      this.constant += definition.constant * value;
      if (removeFromDefinition) {
         definition.variable.removeFromRow(this);
      }

      if (this.variable != null && this.rowVariables.size() == 0) {
         this.done = true;
         system.needsSolving = true;
      }

   }

   public final void setVariable(SolverVariable variable) {
      // The current variable returns to the terms with coefficient -1, restoring 0 = constant +
      // terms before solving for the new one.
      if (this.variable != null) {
         this.rowVariables.put(this.variable, (float)-1);
         this.variable.definitionId = -1;
         this.variable = null;
      }

      // Example: in 0 = 4 + 2x - 2y, y's coefficient -2 gives amount 2, and dividing constant and
      // terms yields y = 2 + x; a coefficient of -1 needs no division.
      float amount = this.rowVariables.remove(variable, true) * -1.0F;
      this.variable = variable;
      if (amount != 1.0F) {
         this.constant /= amount;
         this.rowVariables.divideByAmount(amount);
      }

   }

   @Override
   public String toString() {
      // Prints the variable, the constant and the signed terms, omitting zero constants and unit
      // coefficients, and prints 0.0 when nothing follows the equals sign.
      String s = this.variable == null ? "0" : "" + this.variable;
      s = s + " = ";
      boolean addedVar = false;
      if (this.constant != 0.0F) {
         s = s + this.constant;
         addedVar = true;
      }

      int count = this.rowVariables.size();

      for(int i = 0; i < count; ++i) {
         SolverVariable v = this.rowVariables.getVariable(i);
         if (v != null) {
            float amount = this.rowVariables.getVariableValue(i);
            if (amount != 0.0F) {
               String name = v.toString();
               if (!addedVar) {
                  if (amount < 0.0F) {
                     s = s + "- ";
                     amount *= -1.0F;
                  }
               } else if (amount > 0.0F) {
                  s = s + " + ";
               } else {
                  s = s + " - ";
                  amount *= -1.0F;
               }

               if (amount == 1.0F) {
                  s = s + name;
               } else {
                  s = s + amount + " " + name;
               }

               addedVar = true;
            }
         }
      }

      if (!addedVar) {
         s = s + "0.0";
      }

      return s;
   }

   public ArrayRow(FetchContinuation cache) {
      this.rowVariables = new ArrayLinkedVariables(this, cache);
   }

   public interface RowVariables {
      float get(SolverVariable variable);

      void put(SolverVariable variable, float value);

      void divideByAmount(float amount);

      void invert();

      void clear();

      float remove(SolverVariable variable, boolean removeFromColumn);

      int size();

      float getVariableValue(int index);

      SolverVariable getVariable(int index);

      float addRow(ArrayRow row, boolean removeFromColumn);

      void addVariable(SolverVariable variable, float value, boolean removeFromColumn);

      boolean contains(SolverVariable variable);
   }
}
