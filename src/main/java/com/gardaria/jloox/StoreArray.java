package com.gardaria.jloox;

/**
 * StoreArray
 */
class StoreArray {
	int _sizeMax; // local copy of the Max size of the array
	int _currentSize; // local copy of the last used index in the array
	int _granularity; // local copy of the granularity
	double _array[]; // the arry of double

	/*
	 * StoreArray constructor
	 */
	public StoreArray(int initialSize) {
		// initialSize must be positive: it is also the granularity and becomes the divisor of the
		// growth step.
		_sizeMax = initialSize;
		_currentSize = 0;
		_granularity = initialSize;
		_array = new double[initialSize];
	}

	/*
	 * addValue
	 */
	public void addValue(double value) {
		if (_currentSize >= _sizeMax) {
			// Growth rounds up to the next multiple of the granularity. For example, with 10 of 10
			// slots full the new size is (10/10+1)*10 = 20.
			int newSize = (_sizeMax / _granularity + 1) * _granularity;
			double[] tmpArray = new double[newSize];
			for (int i = 0; i < _sizeMax; i++)
				tmpArray[i] = _array[i];
			_array = tmpArray;
			_sizeMax = newSize;
		}

		_array[_currentSize] = value;
		_currentSize++;
	}

	/*
	 * addValue
	 */
	public void addValue(double xValue, double yValue) {
		// A pair needs two free slots, so growth starts when only one slot is left.
		if (_currentSize >= _sizeMax - 1) {
			int newSize = (_sizeMax / _granularity + 1) * _granularity;
			double[] tmpArray = new double[newSize];
			for (int i = 0; i < _sizeMax; i++)
				tmpArray[i] = _array[i];
			_array = tmpArray;
			_sizeMax = newSize;
		}

		_array[_currentSize] = xValue;
		_array[_currentSize + 1] = yValue;
		_currentSize += 2;
	}

	/*
	 * getSize
	 */
	public int getSize() {
		return _currentSize;
	}

	/*
	 * getValue
	 */
	public double getValue(int i) {
		return _array[i];
	}

	/*
	 * clear
	 */
	public void clear() {
		// Only the count is reset; old values stay in the array until later adds overwrite them.
		_currentSize = 0;
	}

	/**
	 * The target array must hold at least getSize() values.
	 */
	public void copy(double[] copy) {
		for (int i = 0; i < _currentSize; i++) {
			copy[i] = _array[i];
		}
	}

}
