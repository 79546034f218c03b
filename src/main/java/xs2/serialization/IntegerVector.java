package xs2.serialization;

/**
 * Representa uma lista de inteiros.
 */
public class IntegerVector {
  private int[] elementData;

  private int size = 0;

  /**
   * Cria um vetor vazio.
   */
  public IntegerVector () {
    this.elementData = new int[10];
  }

  /**
   * Cria um vetor pré-alocado.
   * 
   * @param initialCapacity quantidade de elementos a serem pré-alocados
   */
  public IntegerVector (int initialCapacity) {
    this.elementData = new int[initialCapacity];
  }

  /**
   * Obtém o tamanho atual da lista.
   * 
   * @return o tamanho da lista
   */
  public int getSize () {
    return this.size;
  }

  /**
   * Limpa o conteúdo atual da lista.
   */
  public void clear () {
    // Only resets the count; the array keeps its length and old contents.
    this.size = 0;
  }

  /**
   * Estabelece o tamanho de pré-alocação.
   * 
   * @param capacity        a capacidade
   * @param capacityIncrement o crescimento
   */
  public void setCapacity (int capacity,
                           int capacityIncrement) {
    // Grows only when capacity reaches the current length, to capacity + capacityIncrement, and
    // never shrinks. Example: length 10, capacity 10, increment 10 gives 20.
    if (capacity >= this.elementData.length) {
      int[] newElementData = new int[capacity + capacityIncrement];
      if (this.size > 0)
        System.arraycopy(this.elementData, 0, newElementData, 0, this.size);
      this.elementData = newElementData;
    }
  }

  /**
   * Obtém o elemento da posição informada.
   * 
   * @param index índice
   */
  public int elementAt (int index) {
    // Checks only the array bounds, not size.
    return this.elementData[index];
  }

  /**
   * Remove o elemento da posição informada.
   * 
   * @param index índice
   */
  public void deleteElementAt (int index) {
    // Out-of-range indexes are ignored without error.
    if (index >= this.size || index < 0)
      return;
    // Shifts everything up to the array end, not just up to size.
    for (int i = index; i < this.elementData.length - 1; i++)
      this.elementData[i] = this.elementData[i + 1];

    --this.size;
  }

  /**
   * Adiciona o elemento no final da lista.
   * 
   * @param elem elemento
   */
  public void addElement (int elem) {
    // Once the array is full, it grows to size + 11 slots.
    this.setCapacity(this.size + 1, 10);
    this.elementData[this.size] = elem;
    ++this.size;
  }
}
