/*
 * Stores the terms of one solver row, a coefficient per variable id, as a singly linked list
 * threaded through three parallel arrays and kept in ascending id order. put, remove and
 * addVariable keep the links, the size count, the free-slot bookkeeping (tail, full and -1 ids)
 * and each variable's usageCount and row registration in step. addRow substitutes another row's
 * terms into this one. Every traversal stops at a -1 link or after size nodes, and positional
 * access walks from the head, so getVariable and getVariableValue cost time linear in the
 * position.
 */
package solver.linear;

import java.util.Arrays;

import solver.linear.ArrayRow.RowVariables;

public final class ArrayLinkedVariables implements RowVariables {

   /**
    * The owning row, registered with or removed from each variable as its terms come and go.
    */
   public final ArrayRow row;
   /**
    * Its fetchTime field is read as a SolverVariable array indexed by variable id to turn stored
    * ids back into variables.
    */
   public final FetchContinuation cache;

   public int size = 0;
   public int maxSize = 8;
   /**
    * A slot whose id is -1 was freed by remove and may be reused.
    */
   public int[] variableIds = new int[this.maxSize];
   public int[] nextIndexes = new int[this.maxSize];
   public float[] constants = new float[this.maxSize];
   /**
    * Slot of the first node, or -1 when the list is empty.
    */
   public int head = -1;
   /**
    * While full is false this is the last slot handed out in order; once full, remove points it at
    * the freed slot, which the next insert tries first.
    */
   public int tail = -1;
   public boolean full = false;

   public ArrayLinkedVariables(ArrayRow row, FetchContinuation cache){
      this.row = row;
      this.cache = cache;
   }

   @Override
   public final float get(SolverVariable v) {

      int index = this.head;
      int counter = 0;
      // The counter bound stops the walk after size nodes as well as at a -1 link.
      while(index != -1 && counter < this.size){
         if(this.variableIds[index] == v.id){
            return this.constants[index];
         }
         index = this.nextIndexes[index];
         ++ counter;
      }

      // An absent variable reads as 0, matching put, which removes a variable given 0.
      return 0.0F;
   }

   @Override
   public final void put(SolverVariable variable, float value) {

      if (value == 0.0F) {
         // 値が0の場合は変数を削除
         this.remove(variable, true);
         return;
      }

      int index = this.head;
      if (index == -1) {
         // 最初の追加ケース
         this.head = 0;
         this.constants[this.head] = value;
         this.variableIds[this.head] = variable.id;
         this.nextIndexes[this.head] = -1;
         ++variable.usageCount;
         variable.addToRow(this.row);
         ++this.size;
         if (!this.full) {
            ++this.tail;
            if (this.tail >= this.variableIds.length) {
               this.full = true;
               this.tail = this.variableIds.length - 1;
            }
         }

         return;
      }

      int counter = 0;
      int previousIndex = -1;

      // 指定した変数の場所を求める
      while (index != -1 && counter < this.size) {
         if (this.variableIds[index] == variable.id) {
            // 変数が既にある場合は変数のValueを入れ替え
            this.constants[index] = value;
            return;
         }
         // 次の変数を見ていく
         if (this.variableIds[index] < variable.id) {
            previousIndex = index;
         }
         index = this.nextIndexes[index];
         ++counter;
      }

      // Slot choice: the next unused slot after tail while not full; when full, the slot recorded
      // in tail if its id is still -1, otherwise past the end to force a scan or growth.
      int nextIndex = this.tail + 1;
      if (this.full) {
         if (this.variableIds[this.tail] != -1) {
            nextIndex = this.variableIds.length;
         } else {
            nextIndex = this.tail;
         }
      }

      // 変数をスロットの末尾に追加しようとした場合、すでにスロットがいっぱいになっていないかを確認
      if (nextIndex >= this.variableIds.length && this.size < this.variableIds.length) {
         // The scan runs only when size shows that some slot must be free.
         for (int currentIndex = 0; currentIndex < this.variableIds.length; ++currentIndex) {
            if (this.variableIds[currentIndex] == -1) {
               nextIndex = currentIndex;
               break;
            }
         }
      }

      // スロットがいっぱいになっているなら追加処理
      if (nextIndex >= this.variableIds.length) {
         // Growth example: capacity 8 holding 8 entries gives nextIndex 8, maxSize 16 and tail 7;
         // the entry goes to slot 8 and tail then advances to 8 with full false.
         nextIndex = this.variableIds.length;
         this.maxSize *= 2;
         this.full = false;
         this.tail = nextIndex - 1;
         // 配列をコピーして大きい配列を追加して新規変数を受け入れる
         this.constants = Arrays.copyOf(this.constants, this.maxSize);
         this.variableIds = Arrays.copyOf(this.variableIds, this.maxSize);
         this.nextIndexes = Arrays.copyOf(this.nextIndexes, this.maxSize);
      }

      // 新しい変数を割り当てるポイントを求めたら、追加する変数のIDとValueを入れていく
      this.variableIds[nextIndex] = variable.id;
      this.constants[nextIndex] = value;
      
      // 前の変数がある場合の処理
      if(previousIndex != -1){
         this.nextIndexes[nextIndex] = this.nextIndexes[previousIndex];
         this.nextIndexes[previousIndex] = nextIndex;
      } else {
         // 前の変数がない場合はVariableを先頭に持ってくるイメージ
         this.nextIndexes[nextIndex] = this.head;
         this.head = nextIndex;
      }

      // usageCount and row registration change only for a newly inserted variable; replacing an
      // existing coefficient returns earlier.
      ++variable.usageCount;
      variable.addToRow(this.row);
      // 変数の追加カウントは1とする
      ++this.size;
      if (!this.full) {
         ++this.tail;
      }

      // full is also set when every slot is occupied, even if tail has not reached the end.
      if (this.size >= this.variableIds.length) {
         this.full = true;
      }

      if (this.tail >= this.variableIds.length) {
         this.full = true;
         this.tail = this.variableIds.length - 1;
      }
   }

   @Override
   public final void divideByAmount(float amount) {

      int index = this.head;
      int counter = 0;
      while (index != -1 && counter < this.size) {
         // Only the coefficients are divided; ArrayRow.setVariable divides the row constant
         // itself.
         this.constants[index] /= amount;
         index = this.nextIndexes[index];
         // インデックスの変更
         ++counter;
      }
   }

   @Override
   public final String toString() {
      String result = "";
      int index = this.head;
      int counter = 0;
      for (; index != -1 && counter < this.size; index = this.nextIndexes[index]) {
         result = result + " -> ";
         result = result + this.constants[index] + " : ";
         // Each node prints as " -> coefficient : variable", the variable found through the cache
         // array.
         result = result + "" + ((SolverVariable[]) this.cache.fetchTime)[this.variableIds[index]];
         ++counter;
      }
      return result;
   }

   @Override
   public final int size() {
      return this.size;
   }

   @Override
   public final boolean contains(SolverVariable v) {
      if (this.head == -1) {
         return false;
      } else {
         int index = this.head;
         int counter = 0;
         while (index != -1 && counter < this.size) {
            if (this.variableIds[index] == v.id) {
               return true;
            }

            index = this.nextIndexes[index];
            ++counter;
         }

         return false;
      }
   }

   @Override
   public final void invert() {
      int index = this.head;
      int counter = 0;

      while (index != -1 && counter < this.size) {
         this.constants[index] *= -1.0F;
         index = this.nextIndexes[index];
         ++counter;
      }
   }

   @Override
   public final void clear() {
      int index = this.head;
      int counter = 0;

      while(index != -1 && counter < this.size) {
         // Unregisters the row from every listed variable; resetting head, tail, full and size
         // then lets later inserts overwrite the arrays from slot 0.
         SolverVariable entry = ((SolverVariable[]) this.cache.fetchTime)[this.variableIds[index]];
         if (entry != null) {
            entry.removeFromRow(this.row);
         }

         index = this.nextIndexes[index];
         ++counter;
      }

      this.head = -1;
      this.tail = -1;
      this.full = false;
      this.size = 0;
   }

   @Override
   public final float remove(SolverVariable v, boolean removeFromColumn) {
      if (this.head == -1) {
         return 0.0F;
      }
      int index = this.head;
      int counter = 0;
      // Unlinks the node, marks its slot -1 and, when the list is full, records the slot in tail
      // for reuse; returns the removed coefficient, or 0 if the variable is absent.
      for (int previousIndex = -1; index != -1 && counter < this.size; ++counter) {
         if (this.variableIds[index] == v.id) {
            if (index == this.head) {
               this.head = this.nextIndexes[index];
            } else {
               this.nextIndexes[previousIndex] = this.nextIndexes[index];
            }

            // removeFromColumn controls only the variable's row registration; usageCount drops
            // either way.
            if (removeFromColumn) {
               v.removeFromRow(this.row);
            }
            --v.usageCount;

            --this.size;
            this.variableIds[index] = -1;
            if (this.full) {
               this.tail = index;
            }
            // The coefficient is still readable because the slot's constant is not cleared.
            return this.constants[index];
         }

         previousIndex = index;
         index = this.nextIndexes[index];
      }

      return 0.0F;
   }

   /**
    * index is a position in list order, not a slot; a position past the end gives 0.
    */
   @Override
   public final float getVariableValue(int index) {
      int currentIndex = this.head;
      int counter = 0;

      while(currentIndex != -1 && counter < this.size) {
         if (counter == index) {
            return this.constants[currentIndex];
         }

         currentIndex = this.nextIndexes[currentIndex];
         ++counter;
      }

      return 0.0F;
   }

   /**
    * As getVariableValue, but an out-of-range position gives null.
    */
   @Override
   public final SolverVariable getVariable(int index) {
      int currentIndex = this.head;
      int counter = 0;

      while(currentIndex != -1 && counter < this.size) {
         if (counter == index) {
            return ((SolverVariable[]) this.cache.fetchTime)[this.variableIds[currentIndex]];
         }

         currentIndex = this.nextIndexes[currentIndex];
         ++counter;
      }

      return null;
   }

   @Override
   public final float addRow(ArrayRow row, boolean removeFromColumn) {
      // Substitution example: this row holds 2·x and row defines x with the term 3·y; x is removed
      // and 6·y is added through addVariable, merging with any y term already here. Returns 2 so
      // the caller can scale the constant.
      float value = this.get(row.variable);
      this.remove(row.variable, removeFromColumn);

      RowVariables rowVariables = row.rowVariables;
      int limit = rowVariables.size();

      // Positional access on the other row means each iteration walks its list for getVariable and
      // again for get.
      for(int index = 0; index < limit; ++index) {
         SolverVariable variable = rowVariables.getVariable(index);
         float rowValue = rowVariables.get(variable);
         float amount = value * rowValue;
         addVariable(variable, amount, removeFromColumn);
      }

      return value;
   }

   @Override
   public final void addVariable(SolverVariable variable, float value, boolean removeFromColumn) {
      // Values within ±0.001 count as zero and are never added.
      if (value > -0.001F && value < 0.001F) {
         return;
      }
      int index = this.head;
      if (index == -1) {
         this.head = 0;
         this.constants[this.head] = value;
         this.variableIds[this.head] = variable.id;
         this.nextIndexes[this.head] = -1;
         ++variable.usageCount;
         variable.addToRow(this.row);
         ++this.size;
         if (!this.full) {
            ++this.tail;
            if (this.tail >= this.variableIds.length) {
               this.full = true;
               this.tail = this.variableIds.length - 1;
            }
         }

      } else {
         int counter = 0;
         int previousIndex = -1;

         while(index != -1 && counter < this.size) {
            if (this.variableIds[index] == variable.id) {
               // A merged sum within ±0.001 is snapped to 0 and its node unlinked; e.g. 0.5 plus
               // -0.4995 gives 0.0005, which removes the term.
               float sum = this.constants[index] + value;
               if (sum > -0.001F && sum < 0.001F) {
                  sum = 0.0F;
               }

               this.constants[index] = sum;
               if (sum == 0.0F) {
                  if (index == this.head) {
                     this.head = this.nextIndexes[index];
                  } else {
                     this.nextIndexes[previousIndex] = this.nextIndexes[index];
                  }

                  if (removeFromColumn) {
                     variable.removeFromRow(this.row);
                  }

                  if (this.full) {
                     this.tail = index;
                  }

                  --variable.usageCount;
                  --this.size;
               }

               return;
            }

            if (this.variableIds[index] < variable.id) {
               previousIndex = index;
            }

            index = this.nextIndexes[index];
            ++counter;
         }

         // Slot selection and growth follow the same rules as in put.
         int nextIndex = this.tail + 1;
         if (this.full) {
            if (this.variableIds[this.tail] != -1) {
               nextIndex = this.variableIds.length;
            } else {
               nextIndex = this.tail;
            }
         }

         if (nextIndex >= this.variableIds.length && this.size < this.variableIds.length) {
            for(int i = 0; i < this.variableIds.length; ++i) {
               if (this.variableIds[i] == -1) {
                  nextIndex = i;
                  break;
               }
            }
         }

         if (nextIndex >= this.variableIds.length) {
            nextIndex = this.variableIds.length;
            this.maxSize *= 2;
            this.full = false;
            this.tail = nextIndex - 1;
            this.constants = Arrays.copyOf(this.constants, this.maxSize);
            this.variableIds = Arrays.copyOf(this.variableIds, this.maxSize);
            this.nextIndexes = Arrays.copyOf(this.nextIndexes, this.maxSize);
         }

         this.variableIds[nextIndex] = variable.id;
         this.constants[nextIndex] = value;
         if (previousIndex != -1) {
            this.nextIndexes[nextIndex] = this.nextIndexes[previousIndex];
            this.nextIndexes[previousIndex] = nextIndex;
         } else {
            this.nextIndexes[nextIndex] = this.head;
            this.head = nextIndex;
         }

         ++variable.usageCount;
         variable.addToRow(this.row);
         ++this.size;
         if (!this.full) {
            ++this.tail;
         }

         if (this.tail >= this.variableIds.length) {
            this.full = true;
            this.tail = this.variableIds.length - 1;
         }

      }
   }
}
